/*
 * Sets the one injected AppHelper field of LWPBrowseItemAdapter, either through injectMembers or
 * directly through the static injectMAppHelper. Each injectMembers call asks the provider for a
 * value again.
 */
package com.dalnebex.live.adapters;

import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LWPBrowseItemAdapter_MembersInjector implements MembersInjector<LWPBrowseItemAdapter> {
  private final Provider<AppHelper> mAppHelperProvider;

  public LWPBrowseItemAdapter_MembersInjector(Provider<AppHelper> mAppHelperProvider) {  
    this.mAppHelperProvider = mAppHelperProvider;
  }

  public static MembersInjector<LWPBrowseItemAdapter> create(Provider<AppHelper> mAppHelperProvider) {  
      return new LWPBrowseItemAdapter_MembersInjector(mAppHelperProvider);
  }

  @Override
  public void injectMembers(LWPBrowseItemAdapter instance) {  
    injectMAppHelper(instance, mAppHelperProvider.get());
  }

  public static void injectMAppHelper(LWPBrowseItemAdapter instance, AppHelper mAppHelper) {  
    instance.mAppHelper = mAppHelper;
  }
}

/*
 * Sets LWPItemAdapter's mAppHelper from a provider: injectMembers calls the provider on each use,
 * while the static injectMAppHelper lets the component assign the field directly without building
 * this object.
 */
package com.dalnebex.live.adapters;

import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LWPItemAdapter_MembersInjector implements MembersInjector<LWPItemAdapter> {
  private final Provider<AppHelper> mAppHelperProvider;

  public LWPItemAdapter_MembersInjector(Provider<AppHelper> mAppHelperProvider) {
    this.mAppHelperProvider = mAppHelperProvider;
  }

  public static MembersInjector<LWPItemAdapter> create(Provider<AppHelper> mAppHelperProvider) {
    return new LWPItemAdapter_MembersInjector(mAppHelperProvider);
  }

  @Override
  public void injectMembers(LWPItemAdapter instance) {
    injectMAppHelper(instance, mAppHelperProvider.get());
  }

  public static void injectMAppHelper(
      LWPItemAdapter instance, AppHelper mAppHelper) {
    instance.mAppHelper = mAppHelper;
  }
}

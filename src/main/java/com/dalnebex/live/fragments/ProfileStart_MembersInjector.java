/*
 * Fills ProfileStart's package-visible mAppHelper field. injectMembers asks the provider for a
 * value each time it runs.
 */
package com.dalnebex.live.fragments;

import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileStart_MembersInjector implements MembersInjector<ProfileStart> {
  private final Provider<AppHelper> mAppHelperProvider;

  public ProfileStart_MembersInjector(Provider<AppHelper> mAppHelperProvider) {  
    this.mAppHelperProvider = mAppHelperProvider;
  }

  public static MembersInjector<ProfileStart> create(Provider<AppHelper> mAppHelperProvider) {  
      return new ProfileStart_MembersInjector(mAppHelperProvider);
  }

  @Override
  public void injectMembers(ProfileStart instance) {  
    injectMAppHelper(instance, mAppHelperProvider.get());
  }

  /**
   * Writes the field directly, which works because this class shares ProfileStart's package.
   */
  public static void injectMAppHelper(ProfileStart instance, AppHelper mAppHelper) {  
    instance.mAppHelper = mAppHelper;
  }
}

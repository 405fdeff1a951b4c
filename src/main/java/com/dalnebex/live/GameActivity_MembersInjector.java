/*
 * Sets the AppHelper field of a GameActivity. The Provider is kept from construction, and each
 * injectMembers call asks it for an instance that the static setter writes straight into the
 * package-private field.
 */
package com.dalnebex.live;

import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GameActivity_MembersInjector implements MembersInjector<GameActivity> {
  private final Provider<AppHelper> mAppHelperProvider;

  public GameActivity_MembersInjector(
      Provider<AppHelper> mAppHelperProvider) {
    this.mAppHelperProvider = mAppHelperProvider;
  }

  public static MembersInjector<GameActivity> create(
      Provider<AppHelper> mAppHelperProvider) {
    return new GameActivity_MembersInjector(mAppHelperProvider);
  }

  @Override
  public void injectMembers(GameActivity instance) {
    // Each call runs get() again, so whether instances are shared depends on the provider's
    // binding.
    injectMAppHelper(instance, mAppHelperProvider.get());
  }

  public static void injectMAppHelper(GameActivity instance, AppHelper mAppHelper) {
    instance.mAppHelper = mAppHelper;
  }
}

/*
 * Sets the AppHelper field of an ARActivity. injectMembers takes one instance from the stored
 * Provider and passes it to the static injectMAppHelper, which assigns the package-private field
 * directly.
 */
package com.dalnebex.live;

import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ARActivity_MembersInjector implements MembersInjector<ARActivity> {
  private final Provider<AppHelper> mAppHelperProvider;

  public ARActivity_MembersInjector(
      Provider<AppHelper> mAppHelperProvider) {
    this.mAppHelperProvider = mAppHelperProvider;
  }

  public static MembersInjector<ARActivity> create(
      Provider<AppHelper> mAppHelperProvider) {
    return new ARActivity_MembersInjector(mAppHelperProvider);
  }

  @Override
  public void injectMembers(ARActivity instance) {
    // ARActivity.onStart logs through this field, so injection has to finish before the activity
    // starts.
    injectMAppHelper(instance, mAppHelperProvider.get());
  }

  public static void injectMAppHelper(ARActivity instance, AppHelper mAppHelper) {
    // Plain assignment: it overwrites whatever value the field held before.
    instance.mAppHelper = mAppHelper;
  }
}

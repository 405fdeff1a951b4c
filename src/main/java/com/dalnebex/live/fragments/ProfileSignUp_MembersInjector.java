/*
 * Fills the AppHelper and ProfileRepository fields of a ProfileSignUp. Both fields are declared in
 * ProfileEmailForm, in the same package, so the static setters assign them directly. injectMembers
 * draws one value from each stored Provider.
 */
package com.dalnebex.live.fragments;

import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileSignUp_MembersInjector implements MembersInjector<ProfileSignUp> {
  private final Provider<AppHelper> mAppHelperProvider;

  private final Provider<ProfileRepository> mProfileRepositoryProvider;

  public ProfileSignUp_MembersInjector(
      Provider<AppHelper> mAppHelperProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    this.mAppHelperProvider = mAppHelperProvider;
    this.mProfileRepositoryProvider = mProfileRepositoryProvider;
  }

  public static MembersInjector<ProfileSignUp> create(
      Provider<AppHelper> mAppHelperProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    return new ProfileSignUp_MembersInjector(mAppHelperProvider, mProfileRepositoryProvider);
  }

  /**
   * AppHelper must be set before send runs, because send takes FirebaseAuth from it and marks the
   * login time through it.
   */
  @Override
  public void injectMembers(ProfileSignUp instance) {
    injectMAppHelper(instance, mAppHelperProvider.get());
    injectMProfileRepository(instance, mProfileRepositoryProvider.get());
  }

  public static void injectMAppHelper(ProfileSignUp instance, AppHelper mAppHelper) {
    instance.mAppHelper = mAppHelper;
  }

  /**
   * This writes the inherited field; it replaces any earlier value.
   */
  public static void injectMProfileRepository(ProfileSignUp instance, ProfileRepository mProfileRepository) {
    instance.mProfileRepository = mProfileRepository;
  }
}

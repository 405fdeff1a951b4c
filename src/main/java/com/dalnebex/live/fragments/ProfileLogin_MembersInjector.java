/*
 * Fills the AppHelper and ProfileRepository fields of a ProfileLogin. Those fields are declared in
 * ProfileEmailForm, in the same package, so the setters reach them directly. injectMembers takes
 * one value from each stored Provider and passes it on.
 */
package com.dalnebex.live.fragments;

import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileLogin_MembersInjector implements MembersInjector<ProfileLogin> {
  private final Provider<AppHelper> mAppHelperProvider;

  private final Provider<ProfileRepository> mProfileRepositoryProvider;

  public ProfileLogin_MembersInjector(
      Provider<AppHelper> mAppHelperProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    this.mAppHelperProvider = mAppHelperProvider;
    this.mProfileRepositoryProvider = mProfileRepositoryProvider;
  }

  public static MembersInjector<ProfileLogin> create(
      Provider<AppHelper> mAppHelperProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    return new ProfileLogin_MembersInjector(mAppHelperProvider, mProfileRepositoryProvider);
  }

  /**
   * AppHelper must be set before the form's send runs, since send gets FirebaseAuth from it.
   */
  @Override
  public void injectMembers(ProfileLogin instance) {
    injectMAppHelper(instance, mAppHelperProvider.get());
    injectMProfileRepository(instance, mProfileRepositoryProvider.get());
  }

  public static void injectMAppHelper(ProfileLogin instance, AppHelper mAppHelper) {
    instance.mAppHelper = mAppHelper;
  }

  /**
   * This writes the inherited field; it replaces any earlier value.
   */
  public static void injectMProfileRepository(ProfileLogin instance, ProfileRepository mProfileRepository) {
    instance.mProfileRepository = mProfileRepository;
  }
}

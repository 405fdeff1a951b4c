/*
 * Fills the AppHelper and ProfileRepository fields of a ProfileInternalTest. Two Providers are
 * stored at construction. injectMembers gets one value from each and passes it to a static setter
 * that assigns the matching package-private field.
 */
package com.dalnebex.live.fragments;

import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileInternalTest_MembersInjector implements MembersInjector<ProfileInternalTest> {
  private final Provider<AppHelper> mAppHelperProvider;

  private final Provider<ProfileRepository> mProfileRepositoryProvider;

  public ProfileInternalTest_MembersInjector(
      Provider<AppHelper> mAppHelperProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    this.mAppHelperProvider = mAppHelperProvider;
    this.mProfileRepositoryProvider = mProfileRepositoryProvider;
  }

  public static MembersInjector<ProfileInternalTest> create(
      Provider<AppHelper> mAppHelperProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    return new ProfileInternalTest_MembersInjector(mAppHelperProvider, mProfileRepositoryProvider);
  }

  /**
   * Each call draws fresh values from both providers, so injecting twice replaces both fields.
   */
  @Override
  public void injectMembers(ProfileInternalTest instance) {
    injectMAppHelper(instance, mAppHelperProvider.get());
    injectMProfileRepository(instance, mProfileRepositoryProvider.get());
  }

  /**
   * These are plain field writes, so they work only while ProfileInternalTest keeps the fields
   * non-private in this package.
   */
  public static void injectMAppHelper(ProfileInternalTest instance, AppHelper mAppHelper) {
    instance.mAppHelper = mAppHelper;
  }

  public static void injectMProfileRepository(ProfileInternalTest instance, ProfileRepository mProfileRepository) {
    instance.mProfileRepository = mProfileRepository;
  }
}

/*
 * Fills the AppHelper, ProfileRepository and GameRepository fields of a ProfileInternal. One
 * Provider per field is stored at construction. injectMembers asks each for a value and passes it
 * to the matching static setter, which assigns the package-private field.
 */
package com.dalnebex.live.fragments;

import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileInternal_MembersInjector implements MembersInjector<ProfileInternal> {
  private final Provider<AppHelper> mAppHelperProvider;

  private final Provider<ProfileRepository> mProfileRepositoryProvider;

  private final Provider<GameRepository> mGameRepositoryProvider;

  public ProfileInternal_MembersInjector(
      Provider<AppHelper> mAppHelperProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider,
      Provider<GameRepository> mGameRepositoryProvider) {
    this.mAppHelperProvider = mAppHelperProvider;
    this.mProfileRepositoryProvider = mProfileRepositoryProvider;
    this.mGameRepositoryProvider = mGameRepositoryProvider;
  }

  public static MembersInjector<ProfileInternal> create(
      Provider<AppHelper> mAppHelperProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider,
      Provider<GameRepository> mGameRepositoryProvider) {
    return new ProfileInternal_MembersInjector(mAppHelperProvider, mProfileRepositoryProvider, mGameRepositoryProvider);
  }

  /**
   * ProfileInternal reads all three fields in onCreateView (the email from AppHelper, and the pins
   * from both repositories in getPinTitles), so they must be set before its view is built.
   */
  @Override
  public void injectMembers(ProfileInternal instance) {
    // The order is AppHelper, ProfileRepository, GameRepository. If a provider throws, the fields
    // after it keep their old values.
    injectMAppHelper(instance, mAppHelperProvider.get());
    injectMProfileRepository(instance, mProfileRepositoryProvider.get());
    injectMGameRepository(instance, mGameRepositoryProvider.get());
  }

  public static void injectMAppHelper(ProfileInternal instance, AppHelper mAppHelper) {
    instance.mAppHelper = mAppHelper;
  }

  public static void injectMProfileRepository(ProfileInternal instance, ProfileRepository mProfileRepository) {
    instance.mProfileRepository = mProfileRepository;
  }

  /**
   * Plain assignment; it replaces any value already in the field.
   */
  public static void injectMGameRepository(ProfileInternal instance, GameRepository mGameRepository) {
    instance.mGameRepository = mGameRepository;
  }
}

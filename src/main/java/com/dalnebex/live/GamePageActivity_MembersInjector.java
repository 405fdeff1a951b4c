/*
 * Fills the three injected fields of a GamePageActivity: AppHelper, GameRepository and
 * ProfileRepository. The constructor, or create, stores one Provider per field. injectMembers then
 * asks each provider in turn for a value and hands it to the matching static setter, which assigns
 * the package-private field directly.
 */
package com.dalnebex.live;

import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GamePageActivity_MembersInjector implements MembersInjector<GamePageActivity> {
  private final Provider<AppHelper> mAppHelperProvider;

  private final Provider<GameRepository> mGameRepositoryProvider;

  private final Provider<ProfileRepository> mProfileRepositoryProvider;

  public GamePageActivity_MembersInjector(
      Provider<AppHelper> mAppHelperProvider,
      Provider<GameRepository> mGameRepositoryProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    this.mAppHelperProvider = mAppHelperProvider;
    this.mGameRepositoryProvider = mGameRepositoryProvider;
    this.mProfileRepositoryProvider = mProfileRepositoryProvider;
  }

  /**
   * Does the same as the constructor, but returns the MembersInjector interface type.
   */
  public static MembersInjector<GamePageActivity> create(
      Provider<AppHelper> mAppHelperProvider,
      Provider<GameRepository> mGameRepositoryProvider,
      Provider<ProfileRepository> mProfileRepositoryProvider) {
    return new GamePageActivity_MembersInjector(mAppHelperProvider, mGameRepositoryProvider, mProfileRepositoryProvider);
  }

  @Override
  public void injectMembers(GamePageActivity instance) {
    // The providers are asked in this order. If one throws, the fields after it stay unset. No
    // setter reads another field, so the order is not otherwise needed.
    injectMAppHelper(instance, mAppHelperProvider.get());
    injectMGameRepository(instance, mGameRepositoryProvider.get());
    injectMProfileRepository(instance, mProfileRepositoryProvider.get());
  }

  /**
   * Each setter can also be called alone, for example to place a chosen instance in just one
   * field.
   */
  public static void injectMAppHelper(GamePageActivity instance, AppHelper mAppHelper) {
    instance.mAppHelper = mAppHelper;
  }

  public static void injectMGameRepository(GamePageActivity instance, GameRepository mGameRepository) {
    instance.mGameRepository = mGameRepository;
  }

  public static void injectMProfileRepository(GamePageActivity instance, ProfileRepository mProfileRepository) {
    instance.mProfileRepository = mProfileRepository;
  }
}

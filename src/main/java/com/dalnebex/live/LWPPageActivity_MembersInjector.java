/*
 * Sets the two injected fields of LWPPageActivity, the repository and the helper, from providers
 * given at construction. injectMembers asks each provider for a value on every call and hands it
 * to a static setter that assigns the field directly. Those fields must therefore stay visible to
 * this package and must not be made private.
 */
package com.dalnebex.live;

import com.dalnebex.live.repositories.LiveWallpaperRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LWPPageActivity_MembersInjector implements MembersInjector<LWPPageActivity> {
  private final Provider<LiveWallpaperRepository> mLiveWallpaperRepositoryProvider;

  private final Provider<AppHelper> mAppHelperProvider;

  public LWPPageActivity_MembersInjector(
      Provider<LiveWallpaperRepository> mLiveWallpaperRepositoryProvider,
      Provider<AppHelper> mAppHelperProvider) {
    this.mLiveWallpaperRepositoryProvider = mLiveWallpaperRepositoryProvider;
    this.mAppHelperProvider = mAppHelperProvider;
  }

  public static MembersInjector<LWPPageActivity> create(
      Provider<LiveWallpaperRepository> mLiveWallpaperRepositoryProvider,
      Provider<AppHelper> mAppHelperProvider) {
    return new LWPPageActivity_MembersInjector(
        mLiveWallpaperRepositoryProvider, mAppHelperProvider);
  }

  @Override
  public void injectMembers(LWPPageActivity instance) {
    // Calls get() on each provider for every injected activity; whether the values are shared
    // instances depends on the providers' scope.
    injectMLiveWallpaperRepository(instance, mLiveWallpaperRepositoryProvider.get());
    injectMAppHelper(instance, mAppHelperProvider.get());
  }

  public static void injectMLiveWallpaperRepository(
      LWPPageActivity instance, LiveWallpaperRepository mLiveWallpaperRepository) {
    // A direct field write, which needs mLiveWallpaperRepository to be non-private in
    // LWPPageActivity.
    instance.mLiveWallpaperRepository = mLiveWallpaperRepository;
  }

  public static void injectMAppHelper(
      LWPPageActivity instance, AppHelper mAppHelper) {
    instance.mAppHelper = mAppHelper;
  }
}

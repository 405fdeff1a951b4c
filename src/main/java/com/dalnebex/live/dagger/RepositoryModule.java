/*
 * Creates the four application services with their no-argument constructors. Each method builds a
 * new object on every call; the scope annotation on it makes the component call it only once and
 * reuse the result.
 */
package com.dalnebex.live.dagger;

import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.repositories.LiveWallpaperRepository;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.Provides;

@dagger.Module
public class RepositoryModule {

    @Provides
    @DalnebexApplicationScope
    public AppHelper appHelper() {
        return new AppHelper();
    }

    @Provides
    @DalnebexApplicationScope
    public GameRepository gameRepository() {
        return new GameRepository();
    }

    @Provides
    @DalnebexApplicationScope
    public LiveWallpaperRepository liveWallpaperRepository() {
        return new LiveWallpaperRepository();
    }

    @Provides
    @DalnebexApplicationScope
    public ProfileRepository profileRepository() {
        return new ProfileRepository();
    }
}

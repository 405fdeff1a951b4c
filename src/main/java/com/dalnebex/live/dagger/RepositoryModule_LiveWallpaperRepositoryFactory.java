/*
 * Supplies LiveWallpaperRepository objects from RepositoryModule to the component. The static
 * provideInstance and proxy methods run the same creation without an instance of this class, while
 * get() serves Provider users. Nothing is cached here, so reuse depends on the component's scoped
 * wrapper.
 */
package com.dalnebex.live.dagger;

import com.dalnebex.live.repositories.LiveWallpaperRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_LiveWallpaperRepositoryFactory
    implements Factory<LiveWallpaperRepository> {
  private final RepositoryModule module;

  public RepositoryModule_LiveWallpaperRepositoryFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public LiveWallpaperRepository get() {
    return provideInstance(module);
  }

  public static LiveWallpaperRepository provideInstance(RepositoryModule module) {
    return proxyLiveWallpaperRepository(module);
  }

  public static RepositoryModule_LiveWallpaperRepositoryFactory create(RepositoryModule module) {
    return new RepositoryModule_LiveWallpaperRepositoryFactory(module);
  }

  /** Proxies {@link RepositoryModule#liveWallpaperRepository()}. */
  public static LiveWallpaperRepository proxyLiveWallpaperRepository(RepositoryModule instance) {
    // A null from the module fails at once with NullPointerException.
    return Preconditions.checkNotNull(
        instance.liveWallpaperRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

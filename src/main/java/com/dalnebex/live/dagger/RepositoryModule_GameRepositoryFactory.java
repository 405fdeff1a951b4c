/*
 * Turns RepositoryModule.gameRepository() into a Factory; each get() invokes the module method
 * again and returns a new GameRepository, so callers needing the one shared instance must go
 * through the component's DoubleCheck provider.
 */
package com.dalnebex.live.dagger;

import com.dalnebex.live.repositories.GameRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_GameRepositoryFactory implements Factory<GameRepository> {
  private final RepositoryModule module;

  public RepositoryModule_GameRepositoryFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public GameRepository get() {
    return provideInstance(module);
  }

  public static GameRepository provideInstance(RepositoryModule module) {
    return proxyGameRepository(module);
  }

  public static RepositoryModule_GameRepositoryFactory create(RepositoryModule module) {
    return new RepositoryModule_GameRepositoryFactory(module);
  }

  /** Proxies {@link RepositoryModule#gameRepository()}. */
  public static GameRepository proxyGameRepository(RepositoryModule instance) {
    // The module method must not return null; if it does, this throws NullPointerException
    // carrying the message below.
    return Preconditions.checkNotNull(
        instance.gameRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Wraps RepositoryModule.profileRepository() as a Factory, holding the module passed to create()
 * and calling its method on each get(). Every call yields a fresh ProfileRepository here; the
 * component's DoubleCheck wrapper is what makes the profile screens share one.
 */
package com.dalnebex.live.dagger;

import com.dalnebex.live.repositories.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProfileRepositoryFactory implements Factory<ProfileRepository> {
  private final RepositoryModule module;

  public RepositoryModule_ProfileRepositoryFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public ProfileRepository get() {
    return provideInstance(module);
  }

  public static ProfileRepository provideInstance(RepositoryModule module) {
    return proxyProfileRepository(module);
  }

  public static RepositoryModule_ProfileRepositoryFactory create(RepositoryModule module) {
    return new RepositoryModule_ProfileRepositoryFactory(module);
  }

  /** Proxies {@link RepositoryModule#profileRepository()}. */
  public static ProfileRepository proxyProfileRepository(RepositoryModule instance) {
    // A null module result throws NullPointerException instead of reaching injected fields.
    return Preconditions.checkNotNull(
        instance.profileRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

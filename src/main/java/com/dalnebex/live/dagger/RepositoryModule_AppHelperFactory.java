/*
 * Adapts RepositoryModule.appHelper() to the Factory interface: get() calls the module method on
 * every request, caching nothing itself, and rejects a null result. Sharing one instance comes
 * from the component wrapping this factory in DoubleCheck.
 */
package com.dalnebex.live.dagger;

import com.dalnebex.live.util.AppHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_AppHelperFactory implements Factory<AppHelper> {
  private final RepositoryModule module;

  public RepositoryModule_AppHelperFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public AppHelper get() {
    return provideInstance(module);
  }

  public static AppHelper provideInstance(RepositoryModule module) {
    return proxyAppHelper(module);
  }

  public static RepositoryModule_AppHelperFactory create(RepositoryModule module) {
    return new RepositoryModule_AppHelperFactory(module);
  }

  /** Proxies {@link RepositoryModule#appHelper()}. */
  public static AppHelper proxyAppHelper(RepositoryModule instance) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.appHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Fills the two injected fields of GameBrowseAdapter from their providers. injectMembers draws one
 * value from each provider and assigns it, and the static inject methods let a caller set a single
 * field directly. The adapter needs both fields set before its constructor reads the repository.
 */
package com.dalnebex.live.adapters;

import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GameBrowseAdapter_MembersInjector implements MembersInjector<GameBrowseAdapter> {
  private final Provider<AppHelper> mAppHelperProvider;

  private final Provider<GameRepository> mGameRepositoryProvider;

  public GameBrowseAdapter_MembersInjector(Provider<AppHelper> mAppHelperProvider, Provider<GameRepository> mGameRepositoryProvider) {  
    this.mAppHelperProvider = mAppHelperProvider;
    this.mGameRepositoryProvider = mGameRepositoryProvider;
  }

  public static MembersInjector<GameBrowseAdapter> create(Provider<AppHelper> mAppHelperProvider, Provider<GameRepository> mGameRepositoryProvider) {  
      return new GameBrowseAdapter_MembersInjector(mAppHelperProvider, mGameRepositoryProvider);
  }

  @Override
  public void injectMembers(GameBrowseAdapter instance) {  
    // Each call asks the providers again, so whether adapters share one instance depends on the
    // providers' scope.
    injectMAppHelper(instance, mAppHelperProvider.get());
    injectMGameRepository(instance, mGameRepositoryProvider.get());
  }

  public static void injectMAppHelper(GameBrowseAdapter instance, AppHelper mAppHelper) {  
    instance.mAppHelper = mAppHelper;
  }

  public static void injectMGameRepository(GameBrowseAdapter instance, GameRepository mGameRepository) {  
    instance.mGameRepository = mGameRepository;
  }
}

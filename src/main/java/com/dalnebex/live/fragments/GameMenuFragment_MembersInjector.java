/*
 * Fills the two @Inject fields of a GameMenuFragment from a pair of providers. injectMembers takes
 * one instance from each provider per call and assigns it directly to the package-visible field.
 * The fields therefore stay null until injectMembers is called on that fragment.
 */
package com.dalnebex.live.fragments;

import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GameMenuFragment_MembersInjector implements MembersInjector<GameMenuFragment> {
    private final Provider<AppHelper> mAppHelperProvider;

    private final Provider<ProfileRepository> mProfileRepositoryProvider;

    public GameMenuFragment_MembersInjector(Provider<AppHelper> mAppHelperProvider,
            Provider<ProfileRepository> mProfileRepositoryProvider) {
        this.mAppHelperProvider = mAppHelperProvider;
        this.mProfileRepositoryProvider = mProfileRepositoryProvider;
    }

    /**
     * A static factory that does the same as the constructor.
     */
    public static MembersInjector<GameMenuFragment> create(Provider<AppHelper> mAppHelperProvider,
            Provider<ProfileRepository> mProfileRepositoryProvider) {
        return new GameMenuFragment_MembersInjector(mAppHelperProvider, mProfileRepositoryProvider);
    }

    @Override
    public void injectMembers(GameMenuFragment instance) {
        // AppHelper is injected first, then ProfileRepository, with one get call on each provider
        // per injection.
        injectMAppHelper(instance, mAppHelperProvider.get());
        injectMProfileRepository(instance, mProfileRepositoryProvider.get());
    }

    public static void injectMAppHelper(GameMenuFragment instance, AppHelper mAppHelper) {
        instance.mAppHelper = mAppHelper;
    }

    public static void injectMProfileRepository(GameMenuFragment instance, ProfileRepository mProfileRepository) {
        instance.mProfileRepository = mProfileRepository;
    }
}

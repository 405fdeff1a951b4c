/*
 * Fills the two @Inject fields of a Pin fragment. injectMembers gets one instance from each
 * provider and assigns it straight to the package-visible fields. Until that call the fields
 * remain null, including the ProfileRepository that initialize passes to the adapter.
 */
package com.dalnebex.live.fragments;

import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Pin_MembersInjector implements MembersInjector<Pin> {
    private final Provider<AppHelper> mAppHelperProvider;

    private final Provider<ProfileRepository> mProfileRepositoryProvider;

    public Pin_MembersInjector(Provider<AppHelper> mAppHelperProvider,
            Provider<ProfileRepository> mProfileRepositoryProvider) {
        this.mAppHelperProvider = mAppHelperProvider;
        this.mProfileRepositoryProvider = mProfileRepositoryProvider;
    }

    public static MembersInjector<Pin> create(Provider<AppHelper> mAppHelperProvider,
            Provider<ProfileRepository> mProfileRepositoryProvider) {
        return new Pin_MembersInjector(mAppHelperProvider, mProfileRepositoryProvider);
    }

    @Override
    public void injectMembers(Pin instance) {
        // AppHelper comes first, then ProfileRepository, with each provider queried once per call.
        injectMAppHelper(instance, mAppHelperProvider.get());
        injectMProfileRepository(instance, mProfileRepositoryProvider.get());
    }

    public static void injectMAppHelper(Pin instance, AppHelper mAppHelper) {
        instance.mAppHelper = mAppHelper;

    }

    public static void injectMProfileRepository(Pin instance, ProfileRepository mProfileRepository) {
        instance.mProfileRepository = mProfileRepository;

    }
}

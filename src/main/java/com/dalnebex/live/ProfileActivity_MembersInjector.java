/*
 * Dagger members injector that fills ProfileActivity's AppHelper field. It keeps the provider
 * passed to its constructor or to create(). injectMembers calls provider.get() once per injection
 * and hands the result to injectMAppHelper, which assigns the package-visible field directly.
 */
package com.dalnebex.live;

import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileActivity_MembersInjector implements MembersInjector<ProfileActivity> {
    private final Provider<AppHelper> mAppHelperProvider;

    @SuppressWarnings("unused")
    public ProfileActivity_MembersInjector(Provider<AppHelper> mAppHelperProvider) {
        this.mAppHelperProvider = mAppHelperProvider;
    }

    @SuppressWarnings("unused")
    public static MembersInjector<ProfileActivity> create(Provider<AppHelper> mAppHelperProvider) {
        return new ProfileActivity_MembersInjector(mAppHelperProvider);
    }

    @Override
    public void injectMembers(ProfileActivity instance) {
        ProfileActivity_MembersInjector.injectMAppHelper(instance, mAppHelperProvider.get());
    }

    public static void injectMAppHelper(ProfileActivity instance, AppHelper mAppHelper) {
        instance.mAppHelper = mAppHelper;
    }
}

/*
 * Dagger members injector that fills MainActivity's AppHelper field from a provider. The
 * constructor or create() stores the provider. Each injectMembers call takes provider.get() and
 * passes it to injectMAppHelper, which writes the package-visible field directly.
 */
package com.dalnebex.live;

import com.dalnebex.live.util.AppHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    private final Provider<AppHelper> mAppHelperProvider;

    @SuppressWarnings("unused")
    public MainActivity_MembersInjector(Provider<AppHelper> mAppHelperProvider) {
        this.mAppHelperProvider = mAppHelperProvider;
    }

    @SuppressWarnings("unused")
    public static MembersInjector<MainActivity> create(Provider<AppHelper> mAppHelperProvider) {
        return new MainActivity_MembersInjector(mAppHelperProvider);
    }

    @Override
    public void injectMembers(MainActivity instance) {
        // The provider is queried on every call. Whether the same AppHelper comes back depends on
        // how its binding is scoped.
        MainActivity_MembersInjector.injectMAppHelper(instance, mAppHelperProvider.get());
    }

    public static void injectMAppHelper(MainActivity instance, AppHelper mAppHelper) {
        instance.mAppHelper = mAppHelper;
    }
}

package com.dalnebex.live.fragments;

import android.support.v4.app.Fragment;

import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import javax.inject.Inject;

/**
 * Named only by the application component, which can inject it; it has no screen of its own.
 */
public class ProfileInternalTest extends Fragment {
    @Inject
    AppHelper mAppHelper;
    @Inject
    ProfileRepository mProfileRepository;
}

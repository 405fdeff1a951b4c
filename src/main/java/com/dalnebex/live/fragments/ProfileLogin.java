/*
 * Fills in the login variant of ProfileEmailForm. The form inflates the login layout, wires the
 * login button to send, and injects through the component's ProfileLogin method. When both fields
 * are filled, the form calls submit, which asks Firebase Auth to sign in an existing account.
 */
package com.dalnebex.live.fragments;

import android.os.Bundle;

import com.dalnebex.live.R;
import com.dalnebex.live.dagger.DalnebexApplicationComponent;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Login with email and password. The host activity must implement OnProfileListener.
 */
public class ProfileLogin extends ProfileEmailForm {

    public ProfileLogin() {
    }

    public static ProfileLogin newInstance() {
        ProfileLogin fragment = new ProfileLogin();
        // The arguments Bundle is left empty; this fragment takes no parameters.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile_login;
    }

    @Override
    protected int getButtonId() {
        return R.id.btnLogin;
    }

    @Override
    protected void inject(DalnebexApplicationComponent component) {
        // ProfileEmailForm calls this from onCreate, so the fields are set before the button can
        // trigger send.
        component.injectProfileLogin(this);
    }

    @Override
    protected Task<AuthResult> submit(FirebaseAuth auth, String email, String password) {
        // The Task completes later. The form's listener turns success into the signed-in screen,
        // and failure into a toast with Firebase's message, for example for a wrong password.
        return auth.signInWithEmailAndPassword(email, password);
    }
}

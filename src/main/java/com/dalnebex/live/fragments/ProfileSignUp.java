/*
 * Fills in the sign-up variant of ProfileEmailForm. The form inflates the sign-up layout, wires
 * the sign-up button to send, and injects through the component's ProfileSignUp method. When both
 * fields are filled, the form calls submit, which asks Firebase Auth to create a new account.
 */
package com.dalnebex.live.fragments;

import android.os.Bundle;

import com.dalnebex.live.R;
import com.dalnebex.live.dagger.DalnebexApplicationComponent;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign-up with email and password. The host activity must implement OnProfileListener.
 */
public class ProfileSignUp extends ProfileEmailForm {

    public ProfileSignUp() {
    }

    public static ProfileSignUp newInstance() {
        ProfileSignUp fragment = new ProfileSignUp();
        // The arguments Bundle is left empty; this fragment takes no parameters.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile_signup;
    }

    @Override
    protected int getButtonId() {
        return R.id.btnSignUp;
    }

    @Override
    protected void inject(DalnebexApplicationComponent component) {
        // ProfileEmailForm calls this from onCreate, so the fields are set before the button can
        // trigger send.
        component.injectProfileSignUp(this);
    }

    @Override
    protected Task<AuthResult> submit(FirebaseAuth auth, String email, String password) {
        // The Task fails, for example, for an email already registered or a password Firebase
        // rejects. The form then shows Firebase's message; on success it shows the signed-in
        // screen.
        return auth.createUserWithEmailAndPassword(email, password);
    }
}

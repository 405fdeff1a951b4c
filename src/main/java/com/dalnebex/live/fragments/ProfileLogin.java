package com.dalnebex.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.live.DalnebexApplication;
import com.dalnebex.live.R;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import javax.inject.Inject;

/**
 * Login with email and password. The host activity must implement OnProfileListener; it is asked
 * to show the signed-in screen once the user is signed in.
 */
public class ProfileLogin extends Fragment {
    private OnProfileListener mListener;

    @Inject
    AppHelper mAppHelper;
    @Inject
    ProfileRepository mProfileRepository;

    private EditText mEditEmail;
    private EditText mEditPassword;
    private TextView mBtnLogin;

    public ProfileLogin() {
    }

    public static ProfileLogin newInstance() {
        ProfileLogin fragment = new ProfileLogin();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in ProfileStart: onAttach has run, so getActivity() is non-null here.
        inject();
    }

    /**
     * Throws IllegalStateException when there is no attached activity or no application.
     */
    void inject() {
        if (getActivity() == null || getActivity().getApplication() == null)
            throw new IllegalStateException();

        DalnebexApplication app = (DalnebexApplication) getActivity().getApplication();
        app.getApplicationComponent().injectProfileLogin(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_login, container, false);

        mEditEmail = (EditText) rootView.findViewById(R.id.editEmail);
        mEditPassword = (EditText) rootView.findViewById(R.id.editPassword);
        mBtnLogin = (TextView) rootView.findViewById(R.id.btnLogin);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        return rootView;
    }

    /**
     * An empty field only gets a message. A refusal from Firebase Auth (unknown email, wrong
     * password) is shown with its own message.
     */
    protected void login() {
        String email = mEditEmail.getText().toString().trim();
        String password = mEditPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(getContext(), R.string.profile_fill_fields, Toast.LENGTH_LONG).show();
            return;
        }

        mAppHelper.getFirebaseAuth().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The result may arrive after onDetach; then there is no screen to update.
                        if (mListener == null)
                            return;

                        if (task.isSuccessful()) {
                            mAppHelper.setFirebaseAuthLastLoginTimeToNow();
                            mListener.onShowProfileInternal();
                        } else {
                            Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnProfileListener) {
            mListener = (OnProfileListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProfileListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}

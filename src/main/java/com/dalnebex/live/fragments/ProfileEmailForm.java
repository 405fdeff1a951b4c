package com.dalnebex.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnebex.live.DalnebexApplication;
import com.dalnebex.live.R;
import com.dalnebex.live.dagger.DalnebexApplicationComponent;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import javax.inject.Inject;

/**
 * The email and password form of ProfileSignUp and ProfileLogin. The host activity must implement
 * OnProfileListener; it is asked to show the signed-in screen once the user is signed in.
 */
public abstract class ProfileEmailForm extends Fragment {
    private OnProfileListener mListener;

    @Inject
    AppHelper mAppHelper;
    @Inject
    ProfileRepository mProfileRepository;

    private EditText mEditEmail;
    private EditText mEditPassword;

    protected abstract int getLayoutId();

    protected abstract int getButtonId();

    /**
     * Fills the fields through the component's inject method for the concrete fragment.
     */
    protected abstract void inject(DalnebexApplicationComponent component);

    /**
     * Asks Firebase Auth to sign up or to sign in.
     */
    protected abstract Task<AuthResult> submit(FirebaseAuth auth, String email, String password);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in ProfileStart: onAttach has run, so getActivity() is non-null here.
        if (getActivity() == null || getActivity().getApplication() == null)
            throw new IllegalStateException();

        inject(((DalnebexApplication) getActivity().getApplication()).getApplicationComponent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        mEditEmail = (EditText) rootView.findViewById(R.id.editEmail);
        mEditPassword = (EditText) rootView.findViewById(R.id.editPassword);

        rootView.findViewById(getButtonId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        return rootView;
    }

    /**
     * An empty field only gets a message. A refusal from Firebase Auth (email taken, weak
     * password, unknown email, wrong password) is shown with its own message.
     */
    protected void send() {
        String email = mEditEmail.getText().toString().trim();
        String password = mEditPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(getContext(), R.string.profile_fill_fields, Toast.LENGTH_LONG).show();
            return;
        }

        submit(mAppHelper.getFirebaseAuth(), email, password)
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

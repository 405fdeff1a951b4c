/*
 * Shows the profile start screen with login, sign-up and analytics opt-out controls. The hosting
 * activity must implement OnProfileListener, which onAttach checks, and it receives login and
 * sign-up clicks. onDetach clears the listener, so clicks after that do nothing. onCreate runs the
 * injection that fills mAppHelper, and onCreateView reads it to decide whether the opt-out text is
 * shown. Confirming the opt-out dialog calls turnOffLogging, which opts out of both analytics
 * services and hides the text.
 */
package com.dalnebex.live.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnebex.live.DalnebexApplication;
import com.dalnebex.live.R;
import com.dalnebex.live.util.AppHelper;

import javax.inject.Inject;

public class ProfileStart extends Fragment {
    /**
     * Set only while attached and null after onDetach, so every click handler checks it before
     * calling.
     */
    private OnProfileListener mListener;

    /**
     * Filled by inject() during onCreate, and must be set before onCreateView reads it.
     */
    @Inject
    AppHelper mAppHelper;

    private TextView mBtnLogin;
    private TextView mBtnSignUp;
    private TextView mTxtTurnOffLogging;

    public ProfileStart() {
    }

    /**
     * Passes an empty arguments bundle; nothing in this class reads it.
     */
    public static ProfileStart newInstance() {
        ProfileStart fragment = new ProfileStart();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here, before onCreateView, because the view setup calls mAppHelper
        // right away.
        inject();
    }

    /**
     * Throws IllegalStateException when there is no attached activity or no application. The cast
     * requires the application to be a DalnebexApplication.
     */
    void inject() {
        // Injection needs the application object, so calling this before the fragment has an
        // activity fails at once rather than later on a null field.
        if (getActivity() == null || getActivity().getApplication() == null)
            throw new IllegalStateException();

        DalnebexApplication app = (DalnebexApplication) getActivity().getApplication();
        app.getApplicationComponent().injectProfileStart(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_start, container, false);

        mBtnLogin = (TextView) rootView.findViewById(R.id.btnLogin);
        mBtnSignUp = (TextView) rootView.findViewById(R.id.btnSignUp);
        mTxtTurnOffLogging = (TextView) rootView.findViewById(R.id.txtTurnOffLogging);

        // The opt-out link is hidden when analytics is already off, so it only appears when there
        // is something to turn off.
        if (!mAppHelper.isFirebaseAnalyticsEnabled())
            mTxtTurnOffLogging.setVisibility(View.GONE);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onShowLogin();
            }
        });

        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onShowSignUp();
            }
        });

        mTxtTurnOffLogging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built with create() and buttons are added afterwards with
                // setButton, each closing the dialog itself.
                AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setTitle(getString(R.string.profile_logging));
                dialog.setMessage(getString(R.string.profile_logging_turnoff_check));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        turnOffLogging();
                        dialog.dismiss();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                // getButton only returns the button once show() has built the dialog's views, so
                // the coloring must come after show().
                Button defButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                defButton.setTextColor(Color.BLUE);
            }
        });

        return rootView;
    }

    /**
     * Reached from the dialog's positive button. Both opt-outs run before the link is hidden, so
     * the link cannot be offered again on this view.
     */
    protected void turnOffLogging() {
        mAppHelper.optOutAmplitude();
        mAppHelper.optOutFirebaseAnalytics();
        mTxtTurnOffLogging.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host does not implement the listener, which ends the
        // attach.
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

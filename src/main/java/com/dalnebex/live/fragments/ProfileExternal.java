/*
 * Inflates a fixed profile layout without binding any data to it. The host must implement
 * OnProfileListener, and its reference is held from attach until detach. newInstance attaches an
 * empty arguments bundle.
 */
package com.dalnebex.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnebex.live.R;

public class ProfileExternal extends Fragment {

    private OnProfileListener mListener;

    public ProfileExternal() {
        // Required empty public constructor
    }

    public static ProfileExternal newInstance(String param1) {
        ProfileExternal fragment = new ProfileExternal();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_external, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnProfileListener throws a RuntimeException
        // naming that host.
        if (context instanceof OnProfileListener) mListener = (OnProfileListener) context;
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProfileListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is cleared so the fragment does not hold the old activity after
        // detach.
        mListener = null;
    }
}

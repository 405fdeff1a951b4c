package com.dalnebex.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnebex.live.DalnebexApplication;
import com.dalnebex.live.R;
import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

/**
 * The signed-in user's screen: the email, the titles of the pinned game stories, and log out. The
 * host activity must implement OnProfileListener; it is asked to show the start screen on log out.
 */
public class ProfileInternal extends Fragment {
    private OnProfileListener mListener;

    @Inject
    AppHelper mAppHelper;
    @Inject
    ProfileRepository mProfileRepository;
    @Inject
    GameRepository mGameRepository;

    private TextView mTxtEmail;
    private ListView mListPins;
    private TextView mBtnLogout;

    public ProfileInternal() {
    }

    public static ProfileInternal newInstance() {
        ProfileInternal fragment = new ProfileInternal();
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
        app.getApplicationComponent().injectProfileInternal(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_internal, container, false);

        mTxtEmail = (TextView) rootView.findViewById(R.id.txtEmail);
        mListPins = (ListView) rootView.findViewById(R.id.listPins);
        mBtnLogout = (TextView) rootView.findViewById(R.id.btnLogout);

        // The host shows this screen only while somebody is signed in.
        mTxtEmail.setText(mAppHelper.getFirebaseAuthCurrentUser().getEmail());

        mListPins.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, getPinTitles()));

        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppHelper.getFirebaseAuth().signOut();
                if (mListener != null)
                    mListener.onShowStart();
            }
        });

        return rootView;
    }

    /**
     * Titles of the pinned stories from the game directory, which is loaded here if no game screen
     * has loaded it yet. A story the directory no longer holds is listed by its url.
     */
    protected ArrayList<String> getPinTitles() {
        mGameRepository.loadDirectory(getContext());

        ArrayList<String> titles = new ArrayList<>();
        for (String url : mProfileRepository.getPinnedGameStories()) {
            Map<String, String> story = mGameRepository.findStoryInDirectory(url);
            titles.add(story != null ? story.get("title") : url);
        }
        return titles;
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

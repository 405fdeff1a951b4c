/*
 * Shows a screen with a close button, a toggle that reveals a field for naming a new collection,
 * and a collection list backed by CollectionAdapter. initialize resets the form to hidden and sets
 * a new adapter holding the injected ProfileRepository, so injection has to happen before
 * onCreateView. Closing calls onPinClose(null) on the host activity, which must implement
 * OnPinListener.
 */
package com.dalnebex.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnebex.live.R;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import javax.inject.Inject;

public class Pin extends Fragment {

        @Inject
    AppHelper mAppHelper;
    @Inject ProfileRepository mProfileRepository;
    private OnPinListener mListener;
    private ImageView mBtnClose, mPreview;
    private TextView mTitleNewCollection, mBtnCreateNewCollection, mDesc;
    private EditText mEditNewCollection;
    private ListView mListCollections;

    public Pin() {
    }

    public static Pin newInstance() {
        Pin fragment = new Pin();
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
        View view = inflater.inflate(R.layout.fragment_pin, container, false);

        mBtnClose = view.findViewById(R.id.close);
        mBtnCreateNewCollection = view.findViewById(R.id.btnCreateNewCollection);
        mPreview = view.findViewById(R.id.preview);
        mTitleNewCollection = view.findViewById(R.id.titleNewCollection);
        mEditNewCollection = view.findViewById(R.id.editNewCollection);
        mDesc = view.findViewById(R.id.desc);
        mListCollections = view.findViewById(R.id.listCollections);

        initialize();

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onPinClose(null);
            }
        });

        mBtnCreateNewCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit field's visibility acts as the toggle state. The first tap shows the
                // title and field, changes the label to "Create" and focuses the field, and the
                // next tap hides both and restores the label.
                if(mEditNewCollection.getVisibility() == View.GONE) {
                    mTitleNewCollection.setVisibility(View.VISIBLE);
                    mEditNewCollection.setVisibility(View.VISIBLE);
                    mBtnCreateNewCollection.setText("Create");
                    mEditNewCollection.requestFocus();
                } else {
                    mTitleNewCollection.setVisibility(View.GONE);
                    mEditNewCollection.setVisibility(View.GONE);
                    mBtnCreateNewCollection.setText("Create New Collection");
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An unsuitable host throws at attach time instead of failing silently on close.
        if (context instanceof OnPinListener) mListener = (OnPinListener) context;
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPinListener");


        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this the close button stops calling the old host, because its handler checks for
        // null.
        mListener = null;
    }

    /**
     * Puts the form into the hidden state, so the toggle's first tap takes the show branch. It
     * must run after the view lookups in onCreateView.
     */
    public void initialize() {
        mTitleNewCollection.setVisibility(View.GONE);
        mEditNewCollection.setVisibility(View.GONE);
        mBtnCreateNewCollection.setText("Create New Collection");
        // Each call installs a new adapter in place of any earlier one.
        mListCollections.setAdapter(new CollectionAdapter(mProfileRepository));
    }

    public interface OnPinListener {
        void onPinClose(String uri);
    }

    /**
     * A non-static inner class, so getView can use the enclosing fragment's getLayoutInflater.
     */
    class CollectionAdapter extends BaseAdapter {
        ProfileRepository mProfileRepository;

        CollectionAdapter(ProfileRepository profileRepository) {
            mProfileRepository = profileRepository;

        }

        @Override
        public View getView(final int i, View view, ViewGroup viewgroup) {

            // A recycled row is returned as it is, and a new row is inflated only when the list
            // passes null.
            if (view == null) view = getLayoutInflater().inflate(R.layout.item_pin_collection, null);

            return view;
        }

        @Override
        public int getCount() {
            return 50;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }
}

/*
 * Shows a game filter menu with three rows of tappable text chips: platforms, sort orders and, for
 * the first two platforms only, genres. The chip labels come from string resources split on
 * semicolons. onCreateView finds the views, fills the four label arrays and then calls initialize,
 * which rebuilds every row and gives the accent colour to the chip at each stored index. A tap on
 * any chip writes its index into the public selection fields and then calls onGameMenuClose(null)
 * on the host activity, so the chosen values stay in those fields after the menu closes.
 */
package com.dalnebex.live.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnebex.live.R;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;
import com.google.android.flexbox.FlexboxLayout;

import javax.inject.Inject;

public class GameMenuFragment extends Fragment {

    /**
     * All four start at 0, so the first chip of each row is highlighted at first. A genre tap sets
     * mSelectedMenu to 0 and a platform tap sets it to 1, while a sort tap leaves it unchanged.
     */
    public int mSelectedMenu = 0, mSelectedGenre = 0, mSelectedSort = 0, mSelectedPlatform = 0;
    /**
     * Each array is built by splitting a resource on ';', so a resource of "A;B;C" gives three
     * chips. The arrays stay null until onCreateView runs.
     */
    public String[] mGenresMobile, mGenresPC, mSorting, mPlatforms;
    @Inject AppHelper mAppHelper;
    @Inject ProfileRepository mProfileRepository;
    private OnGameMenuCloseListener mListener;
    private ImageView mClose;
    private TextView mTitleGenre;
    private FlexboxLayout mListGenre, mListSort, mListPlatform;

    public GameMenuFragment() {
    }

    /**
     * The arguments bundle is empty and nothing in this class reads it.
     */
    public static GameMenuFragment newInstance() {
        GameMenuFragment fragment = new GameMenuFragment();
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
        View view = inflater.inflate(R.layout.fragment_game_menu, container, false);

        mClose = view.findViewById(R.id.close);
        mTitleGenre = view.findViewById(R.id.titleGenre);
        mListGenre = view.findViewById(R.id.listGenre);
        mListSort = view.findViewById(R.id.listSort);
        mListPlatform = view.findViewById(R.id.listPlatform);

        // All four arrays must be set before the initialize call below, because it loops over
        // their lengths.
        mGenresMobile = getResources().getString(R.string.genres_mobile).split(";");
        mGenresPC = getResources().getString(R.string.genres_pc).split(";");
        mSorting = getResources().getString(R.string.sorting).split(";");
        mPlatforms = getResources().getString(R.string.platforms).split(";");

        initialize();

        // The close button keeps every selection as it is and only asks the host to close.
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onGameMenuClose(null);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An unsuitable host throws at attach time, so the error shows up as soon as the fragment
        // is added rather than at the first tap.
        if (context instanceof OnGameMenuCloseListener) mListener = (OnGameMenuCloseListener) context;
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGameMenuCloseListener");


        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the reference is cleared, and every click handler checks it for null before
        // calling the host.
        mListener = null;
    }

    /**
     * Removes the old chips first, so calling this again after a selection change refreshes the
     * highlighting without duplicating rows. It needs the views and arrays set in onCreateView, so
     * an earlier call fails with a NullPointerException.
     */
    public void initialize() {
        mListPlatform.removeAllViews();
        mListSort.removeAllViews();
        mListGenre.removeAllViews();

        // Converts 8dp into pixels for the current screen, for example 16px at a density of 2.0.
        // The result is used as padding on all four sides of every chip.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        for (int i = 0; i < mPlatforms.length; i++) {
            TextView tvPlatform = new TextView(getContext());

            tvPlatform.setText(mPlatforms[i]);

            tvPlatform.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            tvPlatform.setPadding(margin, margin, margin, margin);
            // Only the chip whose index equals the stored selection gets the accent colour. If the
            // index is out of range, no chip in the row is highlighted.
            if(i == mSelectedPlatform) {
                tvPlatform.setTextColor(getResources().getColor(R.color.topMenuAccent));
            } else {
                tvPlatform.setTextColor(getResources().getColor(R.color.topMenuPrimary));
            }
            tvPlatform.setTypeface(Typeface.DEFAULT_BOLD);
            tvPlatform.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvPlatform.setOnClickListener(newPlatformClickListener(i));
            mListPlatform.addView(tvPlatform);
        }

        for (int i = 0; i < mSorting.length; i++) {
            TextView tvSort = new TextView(getContext());

            tvSort.setText(mSorting[i]);

            tvSort.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            tvSort.setPadding(margin, margin, margin, margin);
            if(i == mSelectedSort) {
                tvSort.setTextColor(getResources().getColor(R.color.topMenuAccent));
            } else {
                tvSort.setTextColor(getResources().getColor(R.color.topMenuPrimary));
            }
            tvSort.setTypeface(Typeface.DEFAULT_BOLD);
            tvSort.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvSort.setOnClickListener(newSortClickListener(i));
            mListSort.addView(tvSort);
        }

        // The genre title and row are visible only for platform indices 0 and 1. For index 2 or
        // higher they are hidden, and the loop below adds no chips.
        mTitleGenre.setVisibility(mSelectedPlatform <= 1 ? View.VISIBLE : View.GONE);
        mListGenre.setVisibility(mSelectedPlatform <= 1 ? View.VISIBLE : View.GONE);

        if(mSelectedPlatform < 2) {
            String[] genres = mGenresMobile;
            // Platform index 0 uses the mobile genre list and index 1 the PC list.
            if(mSelectedPlatform == 1) genres = mGenresPC;
            for(int i = 0; i < genres.length; i++) {
                TextView tvGenre = new TextView(getContext());

                tvGenre.setText(genres[i]);

                tvGenre.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                tvGenre.setPadding(margin, margin, margin, margin);
                if(i == mSelectedGenre) {
                    tvGenre.setTextColor(getResources().getColor(R.color.topMenuAccent));
                } else {
                    tvGenre.setTextColor(getResources().getColor(R.color.topMenuPrimary));
                }
                tvGenre.setTypeface(Typeface.DEFAULT_BOLD);
                tvGenre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvGenre.setOnClickListener(newGenreClickListener(i));
                mListGenre.addView(tvGenre);
            }
        }
    }

    /**
     * Each chip gets its own listener that holds its index as a final copy. The loop counter in
     * initialize cannot be captured directly by an anonymous class.
     */
    protected View.OnClickListener newGenreClickListener(final int thisGenre) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedGenre = thisGenre;

                mSelectedMenu = 0;
                if (mListener != null) mListener.onGameMenuClose(null);
            }
        };
    }

    /**
     * A sort tap changes only the sort index and keeps the platform and genre indices.
     */
    protected View.OnClickListener newSortClickListener(final int thisSort) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedSort = thisSort;

                if (mListener != null) mListener.onGameMenuClose(null);
            }
        };
    }

    /**
     * A platform tap resets genre and sort to 0. Switching between indices 0 and 1 changes which
     * genre array is shown, so an old genre index would otherwise point into the other list.
     */
    protected View.OnClickListener newPlatformClickListener(final int thisPlatform) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedPlatform = thisPlatform;
                mSelectedGenre = 0;
                mSelectedSort = 0;

                mSelectedMenu = 1;
                if (mListener != null) mListener.onGameMenuClose(null);
            }
        };
    }

    /**
     * The host must implement this. Every call in this class passes null for uri.
     */
    public interface OnGameMenuCloseListener {
        void onGameMenuClose(String uri);
    }
}

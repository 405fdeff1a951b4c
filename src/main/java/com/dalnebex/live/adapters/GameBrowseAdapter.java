/*
 * Lists games from the repository directory in a RecyclerView, with either one thumbnail per row
 * or two. The constructor injects dependencies, loads the full directory and filters it to the
 * default view. filterTo reloads and refilters it, picks the row layout and refreshes the list.
 * Every row uses the same view type, so getItemCount and the holders must agree on how rows map to
 * entries: a two-per-row holder maps row r to entries 2r and 2r+1. Each bind logs a show event per
 * visible thumbnail, and each tap animates the thumbnail and passes the entry and its directory
 * index to the listener.
 */
package com.dalnebex.live.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnebex.live.DalnebexApplication;
import com.dalnebex.live.R;
import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.util.AppHelper;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

/**
 * RecyclerView adapter for browsing games, showing either one or two game
 * thumbnails per row.
 */
public class GameBrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final int VIEWTYPE_ONE = 0;
    public static final int VIEWTYPE_TWO = 1;
    /**
     * Current filter state. mViewType picks the row layout, and the two flag fields and mSort are
     * passed to GameRepository.filterDirectory.
     */
    private int mViewType, mPlatformFlags, mGenreFlags, mSort;
    /**
     * Filtered directory. Each map is read for keys such as title, logName, thumb, thumbTall and
     * sponsored.
     */
    private ArrayList<Map<String, String>> mDirectory;
    private Context mContext;
    private OnItemClickListener mItemClickListener;

    @Inject AppHelper mAppHelper;
    @Inject GameRepository mGameRepository;

    public GameBrowseAdapter(Context context, OnItemClickListener listener) {
        // Injection comes first because mGameRepository is used three lines below.
        inject();
        this.mContext = context;
        this.mItemClickListener = listener;
        mDirectory = mGameRepository.loadDirectory(mContext);
        mPlatformFlags = GameRepository.PLATFORM_FLAG_ANDROID;
        mGenreFlags = GameRepository.FLAG_FEATURED;
        mSort = 0;
        mViewType = VIEWTYPE_ONE;
        // Default view: Android platform, featured genre, sort 0, one game per row.
        mDirectory = GameRepository.filterDirectory(mDirectory, mPlatformFlags, mGenreFlags, mSort);
    }

    /**
     * Method to inject dependencies to classes using fields injection
     */
    void inject() {
        ((DalnebexApplication) AppHelper.getCurrentApplication())
                .getApplicationComponent()
                .injectGameBrowseAdapter(this);
    }

    /**
     * Interface to listen on an ImageView click inside the RecyclerView item.
     */
    public interface OnItemClickListener {
        /**
         * Concrete implementations should implement a method to handle clicking
         * on a particular view.
         *
         * @param position The position of the view being clicked
         * @param item A map of the item being selected from array
         */
        void onItemClick(int position, Map<String,String> item);
    }


    /**
     * Reloads the directory filtered by platform, genre and sort order, and
     * picks the view type for the platform.
     *
     * @param flag platform index
     * @param genre genre index, only applied for the first two platforms
     * @param sort sort order
     */
    public void filterTo(int flag, int genre, int sort) {
        // Starts as featured. Genre 0, a genre outside 1 to 10, or any platform index above 1
        // keeps the featured filter.
        mGenreFlags = GameRepository.FLAG_FEATURED;
        if((flag <= 1) && (genre != 0)) {
            if (genre == 1)
                mGenreFlags = GameRepository.FLAG_ACTION;
            else if (genre == 2)
                mGenreFlags = GameRepository.FLAG_ADVENTURE;
            else if (genre == 3)
                mGenreFlags = GameRepository.FLAG_SPACE;
            else if (genre == 4)
                mGenreFlags = GameRepository.FLAG_SIMULATION;
            else if (genre == 5)
                mGenreFlags = GameRepository.FLAG_STRATEGY;
            else if (genre == 6)
                mGenreFlags = GameRepository.FLAG_RACING;
            else if (genre == 7)
                mGenreFlags = GameRepository.FLAG_SPORTS;
            else if (genre == 8)
                mGenreFlags = GameRepository.FLAG_GIRLY;
            else if (genre == 9)
                mGenreFlags = GameRepository.FLAG_KIDS;
            else if (genre == 10)
                mGenreFlags = GameRepository.FLAG_CASUAL;
        }

        // Starts at 0, so a platform index outside 0 to 3 passes no platform flag.
        mPlatformFlags = 0;
        if (flag == 0){
            mPlatformFlags = GameRepository.PLATFORM_FLAG_ANDROID;
        }
        else if (flag == 1) {
            mPlatformFlags = GameRepository.PLATFORM_FLAG_PC;
        }
        else if (flag == 2) {
            mPlatformFlags = GameRepository.PLATFORM_FLAG_PS4;
        }
        else if (flag == 3) {
            mPlatformFlags = GameRepository.PLATFORM_FLAG_XBOXONE;
        }

        mSort = sort;

        // Index 0 shows one game per row, and any higher index shows two. For example, flag 2
        // lists PS4 games two per row.
        mViewType = GameBrowseAdapter.VIEWTYPE_ONE;
        if (flag >= 1)
            mViewType = GameBrowseAdapter.VIEWTYPE_TWO;

        // The full directory is reloaded rather than filtering the current list, because the
        // previous filter has already dropped entries.
        mDirectory = mGameRepository.loadDirectory(mContext);

        mDirectory = GameRepository.filterDirectory(mDirectory, mPlatformFlags, mGenreFlags, mSort);

        // The view type may have changed, so a full refresh is needed to rebuild holders with the
        // matching layout.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ConstraintLayout layout;
        // viewType always equals mViewType, so every holder in the list shares one layout.
        if (viewType == VIEWTYPE_ONE) {
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_game_browse_one, parent, false);
            return new ViewHolderOne(layout);
        } else if (viewType == VIEWTYPE_TWO) {
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_game_browse_two, parent, false);
            return new ViewHolderTwo(layout);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderOne) {
            ((ViewHolderOne) holder).bind(position);
        } else if (holder instanceof ViewHolderTwo) {
            ((ViewHolderTwo) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The same type for every position. It changes only through filterTo.
        return mViewType;
    }

    @Override
    public int getItemCount() {
        // Two entries per row, rounded up. For example, 7 entries give 4 rows, and the last row
        // holds entry 6 alone.
        if (mViewType == VIEWTYPE_TWO)
            return ((mDirectory.size() + 1)/2);
        return mDirectory.size();
    }

    /**
     * View holder for the layout with 1 game thumbnail.
     */
    public class ViewHolderOne extends RecyclerView.ViewHolder {
        public TextView mSponsored;
        public ConstraintLayout mLayout;
        /**
         * Directory index from the last bind. The click handler reads this rather than the adapter
         * position.
         */
        public int mPosition;
        private ImageView mImgGame;
        public ViewHolderOne(final ConstraintLayout layout) {
            super(layout);
            mLayout = layout;
            mImgGame = (ImageView) mLayout.findViewById(R.id.imgGame);
            mSponsored = (TextView) mLayout.findViewById(R.id.sponsored);
            mImgGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateViewPress(view);
                    // Here the row number equals the directory index, since each row holds one
                    // entry.
                    Map<String,String> item = mDirectory.get(mPosition);
                    mItemClickListener.onItemClick(mPosition, item);
                }
            });
        }

        public void bind(final int position)
        {
            mPosition = position;
            String title = mDirectory.get(position).get("title");
            String logName = mDirectory.get(position).get("logName");
            String thumb = mDirectory.get(position).get("thumb");

            String sponsoredTag = mDirectory.get(position).get("sponsored");
            boolean sponsored = false;
            // Only the exact string "true" marks an entry as sponsored. A missing key hides the
            // label.
            if (sponsoredTag != null && sponsoredTag.equals("true"))
                sponsored = true;
            mSponsored.setVisibility(sponsored ? View.VISIBLE : View.GONE);

            Glide.with(mContext).
                    load("file:///android_asset/" + thumb).
                    into(mImgGame);

            // The event is logged on every bind, so scrolling back to a row logs it again.
            Bundle bundle = new Bundle();
            bundle.putString("name", logName);
            bundle.putInt("platformFlags", mPlatformFlags);
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_show", bundle);
        }
    }

    /**
     * View holder for platforms with 2 game thumbnails in each row.
     */
    public class ViewHolderTwo extends RecyclerView.ViewHolder {
        /**
         * When true, thumbTall is loaded instead of thumb. It starts false, and nothing in this
         * adapter changes it.
         */
        public boolean mUseTall = false;
        public float mImgAspect = 0.8f;
        public TextView mTitle0, mTitle1;
        public ConstraintLayout mLayout;
        public int mPosition;
        public ImageView mImgGame0, mImgGame1;
        public ViewHolderTwo(ConstraintLayout layout) {
            super(layout);
            mLayout = layout;
            mImgGame0 = (ImageView) mLayout.findViewById(R.id.imgGame0);
            mImgGame1 = (ImageView) mLayout.findViewById(R.id.imgGame1);

            mTitle0 = (TextView) mLayout.findViewById(R.id.title0);
            mTitle1 = (TextView) mLayout.findViewById(R.id.title1);

            mImgGame0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateViewPress(view);
                    // Row index to left entry: row 3 opens entry 6.
                    int adaptorPosition = mPosition*2;
                    Map<String,String> item = mDirectory.get(adaptorPosition);
                    mItemClickListener.onItemClick(adaptorPosition, item);
                }
            });
            mImgGame1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateViewPress(view);
                    // Right entry of the same row: row 3 opens entry 7.
                    int adaptorPosition = mPosition*2 + 1;
                    Map<String,String> item = mDirectory.get(adaptorPosition);
                    mItemClickListener.onItemClick(adaptorPosition, item);
                }
            });
        }

        public void bind(final int position) {
            mPosition = position;

            String thumb0, thumb1, title0, title1, logName0, logName1;
            // The last row of an odd count holds entry 2r alone: its right slot is hidden, so it
            // shows nothing, takes no tap and logs no show event.
            int adaptorPosition = position*2;
            boolean hasRight = adaptorPosition + 1 < mDirectory.size();
            mImgGame1.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
            mTitle1.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
            logName0 = mDirectory.get(adaptorPosition).get("logName");
            thumb0 = mUseTall? mDirectory.get(adaptorPosition).get("thumbTall") :
                    mDirectory.get(adaptorPosition).get("thumb");
            title0 = mDirectory.get(adaptorPosition).get("title");

            Glide.with(mContext).
                    load("file:///android_asset/" + thumb0).
                    into(mImgGame0);

            mTitle0.setText(title0); // Add title under first game thumbnails.

            // One show event per thumbnail shown.
            Bundle bundle = new Bundle();
            bundle.putString("name", logName0);
            bundle.putInt("platformFlags", mPlatformFlags);
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_show", bundle);
            if (!hasRight)
                return;

            logName1 = mDirectory.get(adaptorPosition+1).get("logName");
            thumb1 = mUseTall? mDirectory.get(adaptorPosition+1).get("thumbTall") :
                    mDirectory.get(adaptorPosition+1).get("thumb");
            title1 = mDirectory.get(adaptorPosition+1).get("title");

            Glide.with(mContext).
                    load("file:///android_asset/" + thumb1).
                    into(mImgGame1);

            mTitle1.setText(title1); // Add title under second game thumbnails.

            bundle = new Bundle();
            bundle.putString("name", logName1);
            bundle.putInt("platformFlags", mPlatformFlags);
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_show", bundle);
        }
    }

    /**
     * Apply animation on a view to simulate pressing on it.
     * @param view The view to apply animation to.
     */
    protected static void animateViewPress(final View view) {
        // Shrinks the view to 98% as press feedback.
        view.setScaleX(0.98f);
        view.setScaleY(0.98f);

        // Restore the original scale shortly after
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        }, 30);
    }
}

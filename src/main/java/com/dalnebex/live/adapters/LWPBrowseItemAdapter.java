/*
 * Pages live wallpaper thumbnails for one group through a ViewPager, three to a page. The
 * constructor keeps only the group's entries. instantiateItem inflates a page, fills its three
 * slots through setImage and attaches a listener to each slot that opens LWPPageActivity at that
 * entry. Slots past the end of the data stay empty and ignore taps, which lets getCount round up.
 */
package com.dalnebex.live.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnebex.live.DalnebexApplication;
import com.dalnebex.live.LWPPageActivity;
import com.dalnebex.live.R;
import com.dalnebex.live.repositories.LiveWallpaperRepository;
import com.dalnebex.live.util.AppHelper;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

public class LWPBrowseItemAdapter extends PagerAdapter
{
    /**
     * Pixel size applied to every thumbnail slot.
     */
    protected int mThumbWidthPx, mThumbHeightPx;
    protected int mGroup;
    private Context mContext;
    protected ArrayList<Map<String, String>> mData;
    static boolean mHasShownOutOfMemoryWarning;
    @Inject AppHelper mAppHelper;

    public LWPBrowseItemAdapter(int group, ArrayList<Map<String, String>> data, int thumbWidthPx, int thumbHeightPx)
    {
        mGroup = group;
        // Slot positions index into this filtered list, not into the data passed in.
        mData = LiveWallpaperRepository.filter(group, data);
        mThumbWidthPx = thumbWidthPx;
        mThumbHeightPx = thumbHeightPx;

        inject();
    }

    /**
     * Method to inject dependencies to classes using fields injection
     */
    void inject() {
        ((DalnebexApplication) AppHelper.getCurrentApplication())
                .getApplicationComponent()
                .injectLWPBrowseItemAdapter(this);
    }

    @Override
    public float getPageWidth(int position)
    {
        // Each page takes 97.5% of the pager width, so a sliver of the next page shows.
        return 0.975f;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position)
    {
        // Captured here for setImage and the click listeners, so setImage relies on a page having
        // been created first.
        mContext = container.getContext();
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_lwp_browse, container, false);

        final ImageView image1 = (ImageView) view.findViewById(R.id.image1);
        final ImageView image2 = (ImageView) view.findViewById(R.id.image2);
        final ImageView image3 = (ImageView) view.findViewById(R.id.image3);

        int item;

        // Each page shows three consecutive items
        item = position*3 + 0;
        // Page 2, for example, holds entries 6, 7 and 8.
        setImage(image1, item); image1.setOnClickListener(newLWPClickListener(mContext, item));

        item = position*3 + 1;
        setImage(image2, item); image2.setOnClickListener(newLWPClickListener(mContext, item));

        item = position*3 + 2;
        setImage(image3, item); image3.setOnClickListener(newLWPClickListener(mContext, item));

        // The page must be attached by the adapter, and the returned view is the key that
        // isViewFromObject compares.
        container.addView(view);
        return view;
    }

    public void setImage(ImageView imageView, int position)
    {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = mThumbWidthPx;
        layoutParams.height = mThumbHeightPx;
        imageView.setLayoutParams(layoutParams);

        // Slots on the last page with no entry get a transparent background instead of an image.
        if (position >= mData.size())
        {
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            String thumb = mData.get(position).get("thumb");
            Glide.with(mContext).
                    load("file:///android_asset/" + thumb).
                    thumbnail(0.35f).
                    into(imageView);
        }
    }

    protected View.OnClickListener newLWPClickListener(final Context context, final int position)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty slots on the last page open nothing.
                if (position >= mData.size())
                {
                    return;
                }

                final Intent intent = new Intent(context, LWPPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(LWPPageActivity.ARG_GROUP, mGroup);
                // Index within this group's filtered list, passed together with the group.
                bundle.putInt(LWPPageActivity.ARG_POSITION, position);
                intent.putExtras(bundle);
                // Brings an existing LWPPageActivity to the front rather than stacking a new one,
                // and skips the transition animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }
        };
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        container.removeView((View) object);
    }


    @Override
    public int getCount()
    {
        // Rounds up to whole pages. For example, 7 entries give 3 pages with slots 7 and 8 of the
        // last page empty, and 0 entries give 0 pages.
        return (mData.size() + 2) / 3;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        return view == object;
    }
}

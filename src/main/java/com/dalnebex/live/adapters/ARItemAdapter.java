/*
 * Shows a fixed list of thirteen AR item thumbnails and keeps one of them highlighted as the
 * selection. The selection lives in static fields, so every adapter instance shares it. The
 * constructor clears it, a click in a ViewHolder moves the highlight and reports the position to
 * the listener, and each bind repaints a recycled holder from the stored index. getItemURL maps
 * the same positions to model files, and its range matches getItemCount.
 */
package com.dalnebex.live.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnebex.live.R;
import com.dalnebex.live.util.AssetHelper;

public class ARItemAdapter extends RecyclerView.Adapter<ARItemAdapter.ViewHolder>
{
    public interface ItemClickListener
    {
        void OnClick(View view, int position);
    }

    /**
     * Static, so a listener set through one adapter reaches the holders of every instance.
     */
    protected static ItemClickListener mItemClickListener;

    public void setOnClickListener(ItemClickListener itemClickListener)
    {
        mItemClickListener = itemClickListener;
    }

    /**
     * Adapter position of the selected item, or -1 for none. It is public, so a caller can
     * preselect: setting it to 0 before any holder exists highlights the first holder built.
     */
    public static int mSelectedIndex;
    /**
     * Holder painted with the selection color, kept so the next click can repaint it plain.
     * Recycling can leave it pointing at the wrong holder, so binding reassigns it.
     */
    protected static ARItemAdapter.ViewHolder mSelectedItem;
    protected Context mContext;

    /**
     * Creating an adapter clears any selection left by an earlier instance.
     */
    public ARItemAdapter()
    {
        mSelectedIndex = -1;
        mSelectedItem = null;
    }

    @Override
    @NonNull
    public ARItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position)
    {
        // Kept for the Glide call in onBindViewHolder, which only receives holders created here.
        mContext = parent.getContext();
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_ar, parent, false);
        return new ARItemAdapter.ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView thumb;

        public ViewHolder(View view)
        {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);

            // Preselection happens only at construction. The first holder built while index 0 is
            // selected and no holder owns the highlight takes it.
            if (mSelectedItem == null && mSelectedIndex == 0) {
                mSelectedItem = this;
                thumb.setBackgroundColor(0x408080ff);
            }

            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The previous holder is unpainted before this one claims the highlight, so
                    // only one thumbnail shows it.
                    if (mSelectedItem != null)
                        mSelectedItem.thumb.setBackgroundColor(0x40ffffff);

                    mSelectedItem = ViewHolder.this;
                    thumb.setBackgroundColor(0x408080ff);

                    if (mItemClickListener != null) {
                        mItemClickListener.OnClick(view, getAdapterPosition());
                    }

                    // Stored after the listener runs, so during OnClick mSelectedIndex still holds
                    // the earlier selection.
                    mSelectedIndex = ViewHolder.this.getAdapterPosition();
                }
            });
        }

        public void updateBackColor() {
            if(getAdapterPosition() == mSelectedIndex) {
                // The holder showing the selection is the one the next click clears.
                mSelectedItem = this;
                thumb.setBackgroundColor(0x408080ff);
            } else {
                thumb.setBackgroundColor(0x40ffffff);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
    {
        holder.updateBackColor();

        String thumbPath = AssetHelper.getThumbAR(position);
        // thumbnail(0.5f) shows a half-resolution copy first while the full image loads.
        Glide.with(mContext).
                load("file:///android_asset/" + thumbPath)
                .thumbnail(0.5f)
                .into(holder.thumb);
    }


    /**
     * Returns a file for positions 0 through 12 and null for any other position.
     */
    public static String getItemURL(int position)
    {
        String url = null;
        if (position == 0)
            url = "https://store1.avrassets.com/dalnebex/m3dmale3b.sfb";
        else if (position == 1)
            url = "https://store1.avrassets.com/dalnebex/m3dmale3c.sfb";
        else if (position == 2)
            url = "https://store1.avrassets.com/dalnebex/m3dmale3a.sfb";
        else if (position == 3)
            url = "https://store1.avrassets.com/dalnebex/mustang_red.sfb";
        else if (position == 4)
            url = "https://store1.avrassets.com/dalnebex/mustang_blue.sfb";
        else if (position == 5)
            url = "https://store1.avrassets.com/dalnebex/mustang_black.sfb";
        else if (position == 6)
            url = "https://store1.avrassets.com/180818-005630-3950-arcore.sfb";
        else if (position == 7)
            url = "https://store1.avrassets.com/180817-170821-3180-arcore.sfb";
        else if (position == 8)
            url = "https://store1.avrassets.com/180817-170657-4047-arcore.sfb";
        else if (position == 9)
            url = "https://store1.avrassets.com/180817-170602-8079-arcore.sfb";
        else if (position == 10)
            url = "https://store1.avrassets.com/180817-170520-3971-arcore.sfb";
        else if (position == 11)
            url = "https://store1.avrassets.com/180817-170433-7575-arcore.sfb";
        else if (position == 12)
            url = "https://store1.avrassets.com/180817-170347-0820-arcore.sfb";

        return url;
    }


    @Override
    public int getItemCount()
    {
        return 13;
    }
}

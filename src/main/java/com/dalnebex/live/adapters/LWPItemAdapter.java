/*
 * Shows wallpaper entries as cards, loading each entry's "thumb" asset path into an image view
 * with Glide. The constructor asks the application's component to fill mAppHelper, so the
 * application must already hold its component. RecyclerView always calls onCreateViewHolder before
 * binding, and that call stores the context that onBindViewHolder later hands to Glide. A fade
 * started through animateImageAlpha is reset on every rebind, so a recycled card never keeps
 * another position's transparency.
 */
package com.dalnebex.live.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnebex.live.DalnebexApplication;
import com.dalnebex.live.R;
import com.dalnebex.live.dagger.DalnebexApplicationComponent;
import com.dalnebex.live.util.AppHelper;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

public class LWPItemAdapter extends RecyclerView.Adapter<LWPItemAdapter.ViewHolder> {

    /**
     * Holds one card's views plus the position last bound to it, so callers can map a holder back
     * to its entry in mData.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public SurfaceView surfaceView;
        public int position;
        protected ObjectAnimator animator;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            surfaceView = (SurfaceView) view.findViewById(R.id.videoView);
        }

        /**
         * Any running fade is cancelled first so two animators never drive the same alpha; for
         * example 1.0 to 0.0 over 300 fades the card out in 300 ms.
         */
        public void animateImageAlpha(float start, float end, int millisecond) {
            cancelImageAlphaAnimator();
            animator = ObjectAnimator.ofFloat(image, View.ALPHA, start, end).setDuration(millisecond);
            animator.start();
        }

        public void cancelImageAlphaAnimator() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }
    }

    static boolean mHasShownOutOfMemoryWarning = false;
    private Context mContext;
    private int mGroup;
    /**
     * One map per card, indexed by adapter position; only the "thumb" key is read here.
     */
    protected ArrayList<Map<String,String>> mData;

    @Inject
    AppHelper mAppHelper;

    /**
     * Injection runs inside the constructor, so mAppHelper is set before the adapter is returned.
     * The current application must be a DalnebexApplication or the cast in inject() throws.
     */
    public LWPItemAdapter(int group, ArrayList<Map<String,String>> data) {
        mGroup = group;
        mData = data;
        inject();
    }

    void inject() {
        // Throws ClassCastException if the running application is any other class.
        DalnebexApplication application = (DalnebexApplication)AppHelper.getCurrentApplication();
        DalnebexApplicationComponent component = application.getApplicationComponent();
        component.injectLWPItemAdapter(this);
    }

    // Create new views
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lwp, parent, false);

        DisplayMetrics metrics = parent.getContext().getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        // On short screens, shrink the card to fit the remaining height at a 1080x1920 aspect ratio
        if (heightDp <= 690) {
            CardView cardView = (CardView)view.findViewById(R.id.card);
            ViewGroup.LayoutParams params = cardView.getLayoutParams();
            // For example, a screen 640dp tall at density 2 gives itemHeight 392dp and itemWidth
            // 1080*392/1920 = 220.5dp, so the card becomes 441 by 784 pixels.
            float itemHeight = heightDp - 248;
            float itemWidth = 1080 * itemHeight / 1920;
            params.width = (int)(itemWidth * metrics.density);
            params.height = (int)(itemHeight * metrics.density);
            cardView.setLayoutParams(params);
        }
        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String imagePath = mData.get(position).get("thumb");

        // The path is resolved under the APK's assets folder; thumbnail(0.8f) has Glide show an
        // 80%-size copy while the full image loads.
        Glide.with(mContext)
                .load("file:///android_asset/" + imagePath)
                .thumbnail(0.8f)
                .into(holder.image);
        // Stops a fade left from this holder's previous position and restores full opacity;
        // without this a recycled card could appear faded or keep animating.
        holder.cancelImageAlphaAnimator();
        holder.image.setAlpha(1.0f);
        holder.position = position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }
}

// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview), which no registry serves
// here. A horizontal RecyclerView that lays its items out side by side around its centre and
// always comes to rest with one item centred (the current item): a drag or fling settles on the
// nearest item, or the next one in the fling's direction. Items are scaled by the item
// transformer as they move. OnItemChangedListeners hear the current item once it is first laid
// out, after each scrollToPosition, and whenever a scroll settles on another item.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final ItemLayout mLayout = new ItemLayout();
    private final List<OnItemChangedListener<?>> mItemChangedListeners = new ArrayList<>();
    private ScaleTransformer mTransformer;
    // Last position told to the listeners; NO_POSITION makes the next layout tell them again
    private int mReportedPosition = NO_POSITION;

    private final Runnable mReportIfChanged = new Runnable() {
        @Override
        public void run() {
            if (mLayout.getItemCount() > 0 && mLayout.mCurrent != mReportedPosition)
                reportCurrentItem();
        }
    };

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(mLayout);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        mTransformer = transformer;
        mLayout.transformChildren();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        mItemChangedListeners.add(listener);
    }

    /** Adapter position of the centred item (NO_POSITION without items). */
    public int getCurrentItem() {
        return mLayout.getItemCount() == 0 ? NO_POSITION : mLayout.mCurrent;
    }

    /** The laid-out holder for this adapter position, or null. */
    @Nullable
    public ViewHolder getViewHolder(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        mReportedPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    public void scrollToPosition(int position) {
        mReportedPosition = NO_POSITION;
        super.scrollToPosition(position);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (Math.abs(velocityX) < getMinFlingVelocity() || mLayout.getChildCount() == 0)
            return false;
        // Moves one item on in the fling's direction (positive velocity: towards later items)
        int target = mLayout.nearestPosition();
        int distance = mLayout.distanceTo(target);
        if (velocityX > 0 && distance <= 0)
            target++;
        else if (velocityX < 0 && distance >= 0)
            target--;
        target = Math.max(0, Math.min(mLayout.getItemCount() - 1, target));
        distance = mLayout.distanceTo(target);
        if (distance == 0)
            return false;
        smoothScrollBy(distance, 0);
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mLayout.getChildCount() > 0) {
            // Snap: settle on the nearest item; once it is centred it becomes the current one
            int target = mLayout.nearestPosition();
            int distance = mLayout.distanceTo(target);
            if (distance != 0) {
                smoothScrollBy(distance, 0);
                return;
            }
            mLayout.mCurrent = target;
            mLayout.mOffset = 0;
            if (target != mReportedPosition)
                reportCurrentItem();
        }
    }

    @SuppressWarnings("unchecked")
    private void reportCurrentItem() {
        int position = mLayout.mCurrent;
        mReportedPosition = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener<?> listener : new ArrayList<>(mItemChangedListeners))
            ((OnItemChangedListener<ViewHolder>) listener).onCurrentItemChanged(holder, position);
    }

    /**
     * Lays items out in a row, each centred vertically, with the current item centred horizontally
     * less the scroll offset. Items are spaced by the width of a measured item (with margins).
     */
    private class ItemLayout extends LayoutManager {
        int mCurrent = 0;
        // Pixels scrolled past the centred mCurrent (positive: towards later items)
        int mOffset = 0;
        int mSpacing = 0;
        int mPendingPosition = NO_POSITION;

        @Override
        public LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            return true;
        }

        @Override
        public boolean canScrollHorizontally() {
            return true;
        }

        @Override
        public void scrollToPosition(int position) {
            mPendingPosition = position;
            requestLayout();
        }

        @Override
        public void onAdapterChanged(@Nullable Adapter oldAdapter, @Nullable Adapter newAdapter) {
            removeAllViews();
            mCurrent = 0;
            mOffset = 0;
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            int count = state.getItemCount();
            if (count == 0) {
                removeAndRecycleAllViews(recycler);
                mCurrent = 0;
                mOffset = 0;
                return;
            }
            if (mPendingPosition != NO_POSITION) {
                mCurrent = mPendingPosition;
                mOffset = 0;
                mPendingPosition = NO_POSITION;
            }
            if (mCurrent >= count || mCurrent < 0) {
                mCurrent = Math.max(0, Math.min(count - 1, mCurrent));
                mOffset = 0;
            }
            fill(recycler);
        }

        @Override
        public void onLayoutCompleted(State state) {
            super.onLayoutCompleted(state);
            // Told after the layout pass, not inside it
            removeCallbacks(mReportIfChanged);
            post(mReportIfChanged);
        }

        @Override
        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            if (getChildCount() == 0 || mSpacing <= 0)
                return 0;
            int scrolled = mCurrent * mSpacing + mOffset;
            int max = (getItemCount() - 1) * mSpacing;
            int consumed = Math.max(0, Math.min(max, scrolled + dx)) - scrolled;
            mOffset += consumed;
            fill(recycler);
            return consumed;
        }

        int nearestPosition() {
            if (mSpacing <= 0)
                return mCurrent;
            int nearest = mCurrent + Math.round((float) mOffset / mSpacing);
            return Math.max(0, Math.min(getItemCount() - 1, nearest));
        }

        /** Pixels to scroll so that this position is centred. */
        int distanceTo(int position) {
            return (position - mCurrent) * mSpacing - mOffset;
        }

        private int centreX() {
            return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        }

        private void fill(Recycler recycler) {
            detachAndScrapAttachedViews(recycler);
            int count = getItemCount();
            // Start from the item nearest the centre and add the visible ones on either side
            int anchor = nearestPosition();
            View anchorView = recycler.getViewForPosition(anchor);
            addView(anchorView);
            measureChildWithMargins(anchorView, 0, 0);
            mSpacing = widthWithMargins(anchorView);
            int anchorCentre = centreX() - mOffset + (anchor - mCurrent) * mSpacing;
            layoutAt(anchorView, anchorCentre);
            if (mSpacing > 0) {
                int centre = anchorCentre - mSpacing;
                for (int position = anchor - 1; position >= 0 && centre + mSpacing / 2 > 0; position--) {
                    View view = recycler.getViewForPosition(position);
                    addView(view, 0);
                    measureChildWithMargins(view, 0, 0);
                    layoutAt(view, centre);
                    centre -= mSpacing;
                }
                centre = anchorCentre + mSpacing;
                for (int position = anchor + 1; position < count && centre - mSpacing / 2 < getWidth(); position++) {
                    View view = recycler.getViewForPosition(position);
                    addView(view);
                    measureChildWithMargins(view, 0, 0);
                    layoutAt(view, centre);
                    centre += mSpacing;
                }
            }
            // Views scrolled out of sight go back to the pool
            for (ViewHolder holder : new ArrayList<>(recycler.getScrapList()))
                recycler.recycleView(holder.itemView);
            transformChildren();
        }

        private int widthWithMargins(View view) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        }

        private void layoutAt(View view, int centre) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int width = widthWithMargins(view);
            int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            int left = centre - width / 2;
            int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
        }

        void transformChildren() {
            if (mTransformer == null || mSpacing <= 0)
                return;
            int centre = centreX();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childCentre = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
                mTransformer.transformItem(child, (float) (childCentre - centre) / mSpacing);
            }
        }
    }
}

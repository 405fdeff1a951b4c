// Stand-in for IndefinitePagerIndicator (com.rbrooks.indefinitepagerindicator), which no registry
// serves here. A row of dots, one per page of the attached ViewPager's adapter, centred in the
// view, with the current page's dot larger and in a stronger colour. It redraws when the page
// changes, when the pager gets another adapter and when that adapter's page count changes.
package com.rbrooks.indefinitepagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * attachToViewPager moves the page and adapter listeners to the new pager, and setAdapter moves
 * the data observer, so each change ends in a new measure or draw sized by the adapter's count.
 * Unlike the library, it draws a dot for every page with none fading, and it redraws only when a
 * page is selected, not while scrolling.
 */
public class IndefinitePagerIndicator extends View {

    private static final int DOT_COLOR = Color.argb(0x80, 0xFF, 0xFF, 0xFF);
    private static final int SELECTED_DOT_COLOR = Color.WHITE;

    private final float mDotRadius;
    private final float mSelectedDotRadius;
    private final float mDotSpacing;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;

    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener mAdapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            setAdapter(newAdapter);
        }
    };

    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are fixed here; the library reads them and the colours from XML attributes, which
        // this stub ignores.
        float density = getResources().getDisplayMetrics().density;
        mDotRadius = 2.5f * density;
        mSelectedDotRadius = 3.5f * density;
        mDotSpacing = 8 * density;
    }

    public void attachToViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
            mViewPager.removeOnAdapterChangeListener(mAdapterChangeListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            viewPager.addOnAdapterChangeListener(mAdapterChangeListener);
        }
        setAdapter(viewPager == null ? null : viewPager.getAdapter());
    }

    private void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        mAdapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(mAdapterObserver);
        requestLayout();
        invalidate();
    }

    private int getDotCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        float dotsWidth = count == 0 ? 0 : (count - 1) * mDotSpacing + 2 * mSelectedDotRadius;
        int width = (int) Math.ceil(dotsWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mSelectedDotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0)
            return;
        int current = mViewPager.getCurrentItem();
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float rowWidth = (count - 1) * mDotSpacing;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        for (int i = 0; i < count; i++) {
            boolean selected = i == current;
            mPaint.setColor(selected ? SELECTED_DOT_COLOR : DOT_COLOR);
            canvas.drawCircle(x, centreY, selected ? mSelectedDotRadius : mDotRadius, mPaint);
            x += mDotSpacing;
        }
    }
}

// Stand-in for ScaleTransformer of DiscreteScrollView (com.yarolegovich:discrete-scrollview),
// which no registry serves here. Scales an item by how far it is from the centre of the view:
// maxScale when centred, falling linearly to minScale one item width away and beyond.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer {

    private float mMaxScale = 1.0f;
    private float mMinScale = 0.8f;
    private Pivot.X mPivotX = Pivot.X.CENTER;
    private Pivot.Y mPivotY = Pivot.Y.CENTER;

    private ScaleTransformer() {
    }

    /**
     * Called by DiscreteScrollView for each laid-out item. position is the item's distance from
     * the centre in item widths: 0 centred, -1 one item to the left, 1 one item to the right.
     */
    public void transformItem(View item, float position) {
        float closeness = 1.0f - Math.min(Math.abs(position), 1.0f);
        float scale = mMinScale + (mMaxScale - mMinScale) * closeness;
        item.setPivotX(item.getWidth() * mPivotX.mFraction);
        item.setPivotY(item.getHeight() * mPivotY.mFraction);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer mTransformer = new ScaleTransformer();

        public Builder setMaxScale(float scale) {
            mTransformer.mMaxScale = scale;
            return this;
        }

        public Builder setMinScale(float scale) {
            mTransformer.mMinScale = scale;
            return this;
        }

        public Builder setPivotX(Pivot.X pivot) {
            mTransformer.mPivotX = pivot;
            return this;
        }

        public Builder setPivotY(Pivot.Y pivot) {
            mTransformer.mPivotY = pivot;
            return this;
        }

        public ScaleTransformer build() {
            return mTransformer;
        }
    }
}

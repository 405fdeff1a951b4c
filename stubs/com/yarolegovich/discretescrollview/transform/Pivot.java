// Stand-in for Pivot of DiscreteScrollView (com.yarolegovich:discrete-scrollview), which no
// registry serves here. Where on an item its scaling is anchored, as a fraction of its size.
package com.yarolegovich.discretescrollview.transform;

public class Pivot {

    public enum X {
        CENTER(0.5f);

        final float mFraction;

        X(float fraction) {
            mFraction = fraction;
        }
    }

    public enum Y {
        CENTER(0.5f);

        final float mFraction;

        Y(float fraction) {
            mFraction = fraction;
        }
    }

    private Pivot() {
    }
}

package com.garrano.ShadowHelper;

/**
 * Look of the drop shadow ShadowViewHelper draws behind a view; sizes in px. The setters chain.
 */
public class ShadowProperty {

    private int mShadowColor;
    private int mShadowDy;
    private int mShadowRadius;

    public ShadowProperty setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
        return this;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        mShadowDy = shadowDy;
        return this;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        mShadowRadius = shadowRadius;
        return this;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public int getShadowDy() {
        return mShadowDy;
    }

    public int getShadowRadius() {
        return mShadowRadius;
    }

    /**
     * Room the shadow needs on each side of the content: the blur plus the shift.
     */
    public int getShadowOffset() {
        return mShadowRadius + Math.abs(mShadowDy);
    }
}

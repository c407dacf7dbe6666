package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ExoPlayer 1's AspectRatioFrameLayout: a FrameLayout that shrinks one side of what
 * it is offered so it keeps the video's width to height ratio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    // 0 means no ratio set: the layout measures as a plain FrameLayout.
    private float mVideoAspectRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float widthHeightRatio) {
        if (mVideoAspectRatio != widthHeightRatio) {
            mVideoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mVideoAspectRatio == 0 || width == 0 || height == 0) {
            return;
        }
        // e.g. 1.777 in a 400x400 space gives 400x225.
        if ((float) width / height > mVideoAspectRatio) {
            width = (int) (height * mVideoAspectRatio);
        } else {
            height = (int) (width / mVideoAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

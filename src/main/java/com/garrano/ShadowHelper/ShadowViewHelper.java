package com.garrano.ShadowHelper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a drop shadow: the view is padded by the shadow's offset on every side and its
 * background paints the shadow around the padded area. The caller makes the view that much larger
 * than its content.
 */
public class ShadowViewHelper {

    private ShadowViewHelper() {
    }

    public static void bindShadowHelper(ShadowProperty shadowProperty, View view) {
        int offset = shadowProperty.getShadowOffset();
        // Paint shadows are drawn only in software on many Android versions
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setPadding(offset, offset, offset, offset);
        view.setBackground(new ShadowDrawable(shadowProperty));
    }

    private static class ShadowDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private final int mOffset;

        ShadowDrawable(ShadowProperty property) {
            mOffset = property.getShadowOffset();
            // The shape under the content is opaque so it casts the shadow; the content hides it
            mPaint.setColor(Color.WHITE);
            mPaint.setShadowLayer(property.getShadowRadius(), 0, property.getShadowDy(), property.getShadowColor());
        }

        @Override
        public void draw(Canvas canvas) {
            mRect.set(getBounds());
            mRect.inset(mOffset, mOffset);
            canvas.drawRect(mRect, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

/*
 * A horizontal row of five TextViewCustom children, each showing the same icon-font glyph as a
 * star. Every setter copies one value to all five children, so the stars stay identical. No rating
 * value is stored here, and no star is drawn differently from the others. The caller must set the
 * glyph, font, size and colour after construction, because the children start out empty.
 */
package com.garrano.assets.customcontrols;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RatingBarCustom extends LinearLayout {

    /**
     * Sets the length of mStars and the loop bound in every setter.
     */
    private final int COUNT_STARS = 5;
    private Context mContext;

    private TextViewCustom[] mStars;

    public RatingBarCustom(Context context) {
        super(context);
        mContext = context;
        initRatingBarCustom();
    }

    public RatingBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initRatingBarCustom();
    }

    private void initRatingBarCustom() {
        this.setOrientation(LinearLayout.HORIZONTAL);

        mStars = new TextViewCustom[COUNT_STARS];

        for (int i = 0; i < COUNT_STARS; i++) {
            // Built with the one-argument constructor, so no XML font applies. Until setFontFamily
            // is called, the glyph renders in the default typeface.
            TextViewCustom star = new TextViewCustom(mContext);

            mStars[i] = star;
            addView(star);
            // WRAP_CONTENT in both directions lets each star size itself to its glyph plus its
            // padding.
            android.widget.LinearLayout.LayoutParams params =
                    new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
            star.setLayoutParams(params);
        }
    }

    public void setIconFromFont(String icon) {
        for (int i = 0; i < COUNT_STARS; i++) {
            mStars[i].setText(icon);
        }
    }

    public void setIconSize(int dp) {
        for (int i = 0; i < COUNT_STARS; i++) {
            // TextView.setTextSize(float) treats the number as scaled pixels (sp).
            mStars[i].setTextSize(dp);
        }
    }

    public void setIconColor(ColorStateList color) {
        for (int i = 0; i < COUNT_STARS; i++) {
            mStars[i].setTextColor(color);
        }
    }

    public void setIconColor(int color) {
        for (int i = 0; i < COUNT_STARS; i++) {
            mStars[i].setTextColor(color);
        }
    }

    public void setFontFamily(String fontFamily) {
        for (int i = 0; i < COUNT_STARS; i++) {
            mStars[i].setFontFamilyCustom(fontFamily);
        }
    }

    public void setSpaceBetweenStar(int dp) {
        for (int i = 0; i < COUNT_STARS; i++) {
            // setPadding takes raw pixels and pads only the right side, the last star included.
            // With 8 passed, each star gets 8 px, which widens the row by 40 px in total.
            mStars[i].setPadding(0, 0, dp, 0);
        }
    }


}

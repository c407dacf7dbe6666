/*
 * A Button whose typeface comes from a font file in the app's assets. The font is set either from
 * the fontFamilyCustom XML attribute during layout inflation or later through setFontFamilyCustom,
 * and each lookup goes through the shared FontManager cache.
 */
package com.garrano.assets.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.garrano.assets.utils.FontManager;
import com.garrano.uuxassets.R;

public class ButtonCustom extends Button {
    private static final String TAG = "ButtonCustom";
    Context mContext;

    public ButtonCustom(Context context) {
        super(context);
        this.mContext = context;
    }

    public ButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initButtonCustom(context, attrs);
    }

    public ButtonCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.initButtonCustom(context, attrs);
    }

    /**
     * Only attributes actually present in the XML are visited. When fontFamilyCustom is one of
     * them, its string is passed to setFontFamilyCustom. The one-argument constructor skips this
     * step, so a button built in code keeps the default typeface until a font is set.
     */
    private void initButtonCustom(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonCustom);
        int count = typedArray.getIndexCount();

        for (int i = 0; i < count; ++i) {
            int attr = typedArray.getIndex(i);
            if (R.styleable.ButtonCustom_fontFamilyCustom == attr) {
                String fontPath = typedArray.getString(attr);
                this.setFontFamilyCustom(fontPath);
            }
        }
        // Returns the TypedArray to the framework, so it must come after the last read from it.
        typedArray.recycle();
    }

    /**
     * Returns true even when FontManager falls back to Typeface.DEFAULT for an empty, missing or
     * unreadable path.
     */
    public boolean setFontFamilyCustom(String fontAsset) {
        this.setTypeface(FontManager.sharedInstance(this.mContext).getFont(fontAsset));
        return true;
    }
}

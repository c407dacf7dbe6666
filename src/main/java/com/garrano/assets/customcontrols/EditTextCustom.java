/*
 * An EditText that takes its typeface from an asset font path. The path comes from the
 * fontFamilyCustom XML attribute at inflation or from a later call to setFontFamilyCustom, and the
 * font is resolved through the shared FontManager cache.
 */
package com.garrano.assets.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garrano.assets.utils.FontManager;
import com.garrano.uuxassets.R;

public class EditTextCustom extends EditText {
    Context mContext;

    public EditTextCustom(Context context) {
        super(context);
        mContext = context;
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEdittextCustom(context, attrs);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initEdittextCustom(context, attrs);
    }

    /**
     * Visits only the attributes set in XML and applies fontFamilyCustom if it is present. The
     * one-argument constructor never reaches this, so views created in code keep the default
     * typeface.
     */
    private void initEdittextCustom(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.EditTextCustom);
        int count = typedArray.getIndexCount();

        for (int i = 0; i < count; ++i) {
            int attr = typedArray.getIndex(i);
            if (R.styleable.EditTextCustom_fontFamilyCustom == attr) {
                String fontPath = typedArray.getString(attr);
                setFontFamilyCustom(context, fontPath);
            }
        }
        // Recycling must follow the last getString call.
        typedArray.recycle();
    }

    /**
     * The context argument is ignored; the lookup uses mContext stored at construction. Returns
     * true even when the font falls back to Typeface.DEFAULT.
     */
    public boolean setFontFamilyCustom(Context context, String fontAsset) {
        setTypeface(FontManager.sharedInstance(mContext).getFont(fontAsset));
        return true;
    }
}

/*
 * A TextView whose typeface and text appearance can be set from XML or in code. fontFamilyCustom
 * loads an asset font through the shared FontManager cache. fontStyleCustom picks one of three
 * text appearance styles by integer code. Both attributes are read during inflation in the order
 * the TypedArray reports them. The one-argument constructor, which RatingBarCustom uses, applies
 * neither attribute.
 */
package com.garrano.assets.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrano.assets.utils.FontManager;
import com.garrano.uuxassets.R;

public class TextViewCustom extends TextView {
    private static final String TAG = "TextViewCustom";
    Context mContext;

    public TextViewCustom(Context context) {
        super(context);
        mContext = context;
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initTextViewCustom(context, attrs);
	}

	public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initTextViewCustom(context, attrs);
	}

    /**
     * Each attribute that is present triggers its own setter. When both are present, the font and
     * the style are applied one after the other in index order.
     */
    private void initTextViewCustom(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewCustom);
        int count = typedArray.getIndexCount();

        for (int i = 0; i < count; ++i) {
            int attr = typedArray.getIndex(i);
            if (R.styleable.TextViewCustom_fontFamilyCustom == attr) {
                String fontPath = typedArray.getString(attr);
                setFontFamilyCustom(fontPath);
            } else if (R.styleable.TextViewCustom_fontStyleCustom == attr) {
                // The -1 default is returned when the attribute holds no usable value. No case
                // matches -1, so the appearance is left unchanged.
                int fontWeight = typedArray.getInt(attr, -1);
                setFontStyleCustom(fontWeight);
            }
        }
        // Recycling must follow the last read.
        typedArray.recycle();
    }

    /**
     * Returns true even when the path is empty or fails to load and Typeface.DEFAULT is used.
     */
    public boolean setFontFamilyCustom(String fontAsset) {
        setTypeface(FontManager.sharedInstance(mContext).getFont(fontAsset));
        return true;
    }

    // 0 = bold, 1 = italic, 2 = normal
    public void setFontStyleCustom(int fontWeight) {
        // Values outside 0 to 2 take the default branch and change nothing. For example, 1 applies
        // R.style.text_italic through setTextAppearance, which overrides the text attributes that
        // style defines.
        switch (fontWeight) {
            case 0:
                setTextAppearance(getContext(), R.style.text_bold);
                break;

            case 1:
                setTextAppearance(getContext(), R.style.text_italic);
                break;
            case 2:
                setTextAppearance(getContext(), R.style.text_normal);
                break;
            default:
                break;
        }
    }
}

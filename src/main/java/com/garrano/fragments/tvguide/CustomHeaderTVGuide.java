/*
 * Landscape TV guide header view: each constructor inflates the hour-header layout into this view
 * and keeps references to its hour container and title text, but only the constructor that takes a
 * title string also fills in the text.
 */
package com.garrano.fragments.tvguide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.mytv.R;

public class CustomHeaderTVGuide extends RelativeLayout {
    RelativeLayout hourParent;
    TextView txtTitle;

    public CustomHeaderTVGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomHeaderTVGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Built from code: the title is set only after init has looked up the text view it writes to.
     */
    public CustomHeaderTVGuide(Context context, String title) {
        super(context);
        init();
        initView(title);
    }

    private void init() {
        inflate(getContext(), R.layout.fragment_tv_guide_landscape_header_hour, this);
        hourParent = (RelativeLayout) findViewById(R.id.hour_parent);
        txtTitle = (TextView) findViewById(R.id.textView_title);
    }

    private void initView(String title) {
        txtTitle.setText(title);
    }
}

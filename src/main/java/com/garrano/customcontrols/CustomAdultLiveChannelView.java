/*
 * Box holding the adult live section. The constructor that takes posters and a width inflates the
 * layout, looks up its views, applies the width and padding, and sets the header title. loadData
 * then hides the progress bar and either shows the missing-EPG message or replaces the content
 * with a CustomAdultLiveProgramView for the first poster only. The two XML constructors neither
 * inflate nor look up views, so loadData needs an instance built with the posters constructor.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.api.data.Poster;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

public class CustomAdultLiveChannelView extends LinearLayout {
    LinearLayout linearLayoutAdultLiveChannelParent;
    LinearLayout linearLayoutAdultPadding;
    RelativeLayout customProgressBar;
    RelativeLayout relativeLayoutMessage;

    TextView txtTitle;
    TextView txtMessage;

    Poster[] posters;
    int width;

    public CustomAdultLiveChannelView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomAdultLiveChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAdultLiveChannelView(Context context, Poster[] posters,
            int width) {
        super(context);
        this.posters = posters;
        this.width = width;
        inflate(getContext(), R.layout.adult_live_channel_view, this);
        initView();
        initSize();
        txtTitle.setText(MessageUtil.getMessage("adult.live.header"));
    }

    private void initView() {
        txtTitle = (TextView) findViewById(R.id.text_view_adult_title);
        linearLayoutAdultLiveChannelParent = (LinearLayout) findViewById(R.id.linear_layout_adult_live_channel_parent);
        linearLayoutAdultPadding = (LinearLayout) findViewById(R.id.linear_layout_adult_padding);
        customProgressBar = (RelativeLayout) findViewById(R.id.customProgressBar);
        relativeLayoutMessage = (RelativeLayout) findViewById(R.id.relative_layout_message);
        txtMessage = (TextView) findViewById(R.id.text_view_message);
    }

    private void initSize() {
        linearLayoutAdultLiveChannelParent.getLayoutParams().width = width;
        // Inner padding is twice the poster padding on every side, e.g. a poster padding of 8
        // becomes 16.
        linearLayoutAdultPadding.setPadding(Constant.SIZE.POSTER_PADDING * 2,
                Constant.SIZE.POSTER_PADDING * 2,
                Constant.SIZE.POSTER_PADDING * 2,
                Constant.SIZE.POSTER_PADDING * 2);
    }

    public void loadData(Poster[] posters) {
        customProgressBar.setVisibility(View.GONE);
        // Null and empty arrays are treated the same way and show the message instead of a
        // program.
        if (posters == null || posters.length <= 0) {
            // show the message
            relativeLayoutMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(MessageUtil.getMessage("missing_epg_data"));
        } else {
            // Hide the text view message
            relativeLayoutMessage.setVisibility(View.GONE);
            // Replaces the array stored by the constructor; only its first element is displayed.
            CustomAdultLiveChannelView.this.posters = posters;
            CustomAdultLiveProgramView custom = new CustomAdultLiveProgramView(
                    getContext(), posters[0], width);
            // Cleared first so that repeated loads show one program card rather than a growing
            // list.
            linearLayoutAdultPadding.removeAllViews();
            linearLayoutAdultPadding.addView(custom);
        }

    }
}

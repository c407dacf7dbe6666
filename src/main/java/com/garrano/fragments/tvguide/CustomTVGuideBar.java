/*
 * Selection bar for the TV guide with five entries: a date entry and four sort orders (A-Z, Z-A,
 * most viewed, recently added). Clicking an entry resets every entry to a white background, makes
 * the clicked one transparent to mark it, builds a DateSelectionItem describing the choice and
 * hands it to the registered listener. Code can also select an entry by title; this replays a
 * click, so the listener is notified the same way.
 */
package com.garrano.fragments.tvguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.api.utils.APIConstant;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

import java.util.Date;

public class CustomTVGuideBar extends LinearLayout {
    LinearLayout linearLayoutItemDate, linearLayoutItemAZ, linearLayoutItemZA, linearLayoutItemPopular, linearLayoutItemNew;
    TextView txtItemDate, txtItemAZ, txtItemZA, txtItemPopular, txtItemNew;

    OnItemClickListener onItemClickListener;

    public CustomTVGuideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CustomTVGuideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Only this constructor sets the labels and click listeners; views built from XML through the
     * other two constructors keep the layout's own text and react to no clicks.
     */
    public CustomTVGuideBar(Context context) {
        super(context);
        initView();
        initText();
        initEvent();
    }

    private void initView() {
        inflate(getContext(), R.layout.tv_guide_landscape_bar, this);
        linearLayoutItemDate = (LinearLayout) findViewById(R.id.linear_layout_item_date);
        linearLayoutItemAZ = (LinearLayout) findViewById(R.id.linear_layout_item_az);
        linearLayoutItemZA = (LinearLayout) findViewById(R.id.linear_layout_item_za);
        linearLayoutItemPopular = (LinearLayout) findViewById(R.id.linear_layout_item_popular);
        linearLayoutItemNew = (LinearLayout) findViewById(R.id.linear_layout_item_new);

        txtItemDate = (TextView) findViewById(R.id.text_view_item_date);
        txtItemAZ = (TextView) findViewById(R.id.text_view_item_az);
        txtItemZA = (TextView) findViewById(R.id.text_view_item_za);
        txtItemPopular = (TextView) findViewById(R.id.text_view_item_popular);
        txtItemNew = (TextView) findViewById(R.id.text_view_item_new);
    }


    private void initText() {
        txtItemDate.setText(MessageUtil.getMessage("date"));
        txtItemPopular.setText(MessageUtil.getMessage("tvguide.most_viewed"));
        txtItemNew.setText(MessageUtil.getMessage("tvguide.recently_added"));
        // The A-Z and Z-A labels are fixed text rather than localized messages, and
        // selectedItemByTitle matches these same strings.
        txtItemAZ.setText("A-Z");
        txtItemZA.setText("Z-A");
    }


    private void initEvent() {
        linearLayoutItemDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting before marking leaves exactly one entry transparent after any click.
                resetSelectedItem();
                linearLayoutItemDate.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                // The date entry carries the current date and no sort key, so its orderByKey stays
                // null and isDescending false.
                DateSelectionItem item = new DateSelectionItem(new Date(), MessageUtil.getMessage("date"));
                onItemClick(v, item);
            }
        });
        linearLayoutItemAZ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelectedItem();
                linearLayoutItemAZ.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                // Both title sorts use OrderByKey.Title and differ only in the descending flag:
                // false here, true for Z-A.
                DateSelectionItem item = new DateSelectionItem(R.drawable.a_z, "A-Z", APIConstant.OrderByKey.Title, false);
                onItemClick(v, item);
            }
        });
        linearLayoutItemZA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelectedItem();
                linearLayoutItemZA.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                DateSelectionItem item = new DateSelectionItem(R.drawable.z_a, "Z-A", APIConstant.OrderByKey.Title, true);
                onItemClick(v, item);
            }
        });
        linearLayoutItemPopular.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelectedItem();
                linearLayoutItemPopular.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                DateSelectionItem item = new DateSelectionItem(R.drawable.most_viewed_1, MessageUtil.getMessage("tvguide.most_viewed"), APIConstant.OrderByKey.Views, false);
                onItemClick(v, item);
            }
        });
        linearLayoutItemNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelectedItem();
                linearLayoutItemNew.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                DateSelectionItem item = new DateSelectionItem(R.drawable.recent_add_icon, MessageUtil.getMessage("tvguide.recently_added"), APIConstant.OrderByKey.Catalog_Date, false);
                onItemClick(v, item);
            }
        });
    }

    /**
     * Titles are matched ignoring case, in this order: recently added, most viewed, Z-A, A-Z. A
     * title that matches none of them, the date label included, changes nothing. performClick runs
     * the normal handler, so the listener is called again. A null title throws
     * NullPointerException.
     */
    public void selectedItemByTitle(String title) {
        if (title.equalsIgnoreCase(MessageUtil.getMessage("tvguide.recently_added"))) {
            linearLayoutItemNew.performClick();
        } else if (title.equalsIgnoreCase(MessageUtil.getMessage("tvguide.most_viewed"))) {
            linearLayoutItemPopular.performClick();
        } else if (title.equalsIgnoreCase("Z-A")) {
            linearLayoutItemZA.performClick();
        } else if (title.equalsIgnoreCase("A-Z")) {
            linearLayoutItemAZ.performClick();
        }
    }


    /**
     * Only the title is used; the item's date, sort key and flag are ignored, so an entry is
     * reselected by its label alone.
     */
    public void selectedItem(DateSelectionItem item) {
        String title = item.title;
        selectedItemByTitle(title);
    }

    private void resetSelectedItem() {
        linearLayoutItemDate.setBackgroundColor(getResources().getColor(android.R.color.white));
        linearLayoutItemAZ.setBackgroundColor(getResources().getColor(android.R.color.white));
        linearLayoutItemZA.setBackgroundColor(getResources().getColor(android.R.color.white));
        linearLayoutItemPopular.setBackgroundColor(getResources().getColor(android.R.color.white));
        linearLayoutItemNew.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    private void onItemClick(View v, DateSelectionItem item) {
        // Clicks made before a listener is registered still move the highlight but are otherwise
        // dropped.
        if (onItemClickListener != null) {
            onItemClickListener.onClick(v, item);
        }
    }

    /**
     * A single listener is kept: a new call replaces the previous one, and null stops
     * notifications.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, DateSelectionItem item);
    }
}

/*
 * Describes one choice in the TV guide bar: either a date entry with no sort key, or a sort entry
 * holding an icon, title, order key and direction, whose date is the moment it was created.
 */
package com.garrano.fragments.tvguide;

import com.garrano.api.utils.APIConstant;

import java.util.Date;

public class DateSelectionItem {
    public Date date;
    public int iconLocal;
    public String title;
    public APIConstant.OrderByKey orderByKey;
    public boolean isDescending;

    public DateSelectionItem(Date date) {
        this.date = date;
        // Both date constructors store -1 here instead of a drawable resource id.
        this.iconLocal = -1;
        this.title = "";
    }

    public DateSelectionItem(Date date, String title) {
        this.date = date;
        this.iconLocal = -1;
        this.title = title;
    }

    public DateSelectionItem(int iconLocal, String title, APIConstant.OrderByKey orderByKey, boolean isDescending) {
        this.date = new Date();
        this.iconLocal = iconLocal;
        this.title = title;
        this.orderByKey = orderByKey;
        this.isDescending = isDescending;
    }
}

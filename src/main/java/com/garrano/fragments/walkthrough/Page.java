package com.garrano.fragments.walkthrough;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One walkthrough screen. Parcelable because WalkthroughPageFragment gets it through its
 * arguments bundle.
 */
public class Page implements Parcelable {
    public String title;
    public String subTitle;
    /** Image from the CMS walkthrough list. */
    public String imgUrl;
    /** Bundled image shown when imgUrl fails to load. */
    public String localImgUrl;

    public Page() {
    }

    protected Page(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        imgUrl = in.readString();
        localImgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(imgUrl);
        dest.writeString(localImgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}

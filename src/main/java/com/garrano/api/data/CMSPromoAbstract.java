/*
 * Holds the id and image fields shared by promotion models, resolves one image URL from up to
 * three sources, and leaves the pid lookup to subclasses.
 */
package com.garrano.api.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public abstract class CMSPromoAbstract {

    @SerializedName("Pid")
    protected String pid = "";
    @SerializedName("Title")
    public String title = "";
    @SerializedName("Image")
    protected String image ="";
    @SerializedName("image_url")
    protected String imageUrl  = "";
    @SerializedName("Images")
    public ImageType images;


    public CMSPromoAbstract() {}
    abstract public String getPid();

    /**
     * Picks the first non-empty of Image, then image_url, then the url of the first banner in
     * Images; when none of these is set it returns an empty string.
     */
    public String getImageUrl() {
        String imgUrl = "";
        if (!TextUtils.isEmpty(image)) {
            imgUrl = image;
        } else if (!TextUtils.isEmpty(imageUrl)) {
            imgUrl = imageUrl;
        } else if (images != null && images.banners != null && images.banners.length > 0) {
            imgUrl = images.banners[0].url;
        }
        return imgUrl;
    }

    /**
     * Only writes imageUrl, so while Image is non-empty getImageUrl keeps returning Image and the
     * value set here is ignored.
     */
    public void setImageUrl(String imgUrl) {
        this.imageUrl = imgUrl;
    }
}

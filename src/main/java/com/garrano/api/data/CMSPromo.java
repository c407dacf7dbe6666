/*
 * Adds promotion fields to CMSPromoAbstract, builds a cache path for the promo image, and supplies
 * a pid that prefers the promo element id over the inherited Pid.
 */
package com.garrano.api.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garrano.api.datamanager.AbstractDataManager;

import java.io.File;

public class CMSPromo extends CMSPromoAbstract {

    @SerializedName("promo_title")
    public String promoTitle = "";

    @SerializedName("promo_element_id")
    private String promoElementId = "";

    @SerializedName("promo_content_type")
    public String promoContentType = "";

    @SerializedName("promo_start")
    public String promoStart = "";

    @SerializedName("promo_end")
    public String promoEnd = "";

    @SerializedName("promo_status")
    public boolean promoStatus = false;

    @SerializedName("ShortDescription")
    public String shortDescription = "";

    @SerializedName("AgeRatingPid")
    public String ageRatingPid = "";

    public Poster poster ;

    public CMSPromo() {
    }


    public String getProImageFilePath(Context context)
    {
        File Dir = AbstractDataManager.getCacheDir(context);
        // The file name is built from promoTitle as given, so a title of Sale yields
        // PROMO_Sale.png, and two promos with the same title map to one file.
        String filePath = Dir.getPath() + "/" + "PROMO_"+ promoTitle + ".png";

        return filePath;
    }

    @Override
    public String getPid() {
        // promoElementId is private but Gson still fills it through reflection; when it is null or
        // empty, the inherited Pid is returned instead.
        return TextUtils.isEmpty(promoElementId)?pid:promoElementId;
    }
}

/*
 * Models a subscription package read from JSON keys such as "wpcf-price", plus a local package
 * item type that is not annotated. It picks a background image by screen ratio and builds a cache
 * file path for the package image. It also looks a package up in the mSubscriptions list held by
 * the WebCMSDataManager singleton.
 */
package com.garrano.api.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.garrano.api.datamanager.AbstractDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;

import java.io.File;

public class Subscription extends AbstractModel {

    @SerializedName("package_id")
    public int packageId = 0;

    @SerializedName("package_title")
    public String packageTitle = "";

    @SerializedName("wpcf-price")
    public String price = "";

    @SerializedName("wpcf-information")
    public String information = "";

    @SerializedName("wpcf-package-image")
    public String packageImage = "";

    @SerializedName("wpcf-marketing-price")
    public String marketingPrice = "";

    @SerializedName("wpcf-marketing-information1")
    public String marketingInformation1 = "";

    @SerializedName("wpcf-marketing-information2")
    public String marketingInformation2 = "";

    @SerializedName("wpcf-marketing-package-image")
    public String marketingPackageImage = "";

    @SerializedName("wpcf-selected-image")
    public String selectedImage = "";

    @SerializedName("wpcf-is-all-access")
    public int isAllAccess = 0;

    @SerializedName("wpcf-generic-description")
    public String genericDescription = "";

    @SerializedName("wpcf-subscription-product-pid")
    public String subscriptionProductPid = "";

    @SerializedName("wpcf-product-pid")
    public String productPid = "";

    @SerializedName("wpcf-renewal-date")
    public String renewalDate = "";

    @SerializedName("wpcf-is-basic")
    public int isBasic = 0;

    @SerializedName("wpcf-bg-image-ratio-56")
    public String bgImage56 = "";

    @SerializedName("wpcf-bg-image-ratio-60")
    public String bgImage60 = "";

    @SerializedName("wpcf-bg-image-ratio-65")
    public String bgImage65 = "";

    /**
     * Stays "content-subscription" when the JSON lacks this key.
     */
    @SerializedName("wpcf-subscription-type")
    public String subScriptionType = "content-subscription";

    @SerializedName("wpcf-package-icon")
    public String subscriptionIcon = "";

    @SerializedName("package_channels")
    public PackageChannel[] packageChanels;

    public APIConstant.CONTENT_PACKAGE_ITEM_TYPE contentPackageItemType = APIConstant.CONTENT_PACKAGE_ITEM_TYPE.CONTENT_PACKAGE_UNSUBSCRIBED;

    /**
     * Tablets always get bgImage65. Phones pick by threshold: up to 0.5625 gives bgImage56, up to
     * 0.625 gives bgImage60, up to 1.0 gives bgImage65, and anything above falls back to
     * bgImage56. For example, a ratio of 0.6 returns bgImage60.
     */
    public String getBgImageUrlByRatio(float screenRatio, boolean isTablet) {
        String result = "";
        if (isTablet) {
            result = this.bgImage65;
        } else {
            if (screenRatio <= 0.5625) {
                result = this.bgImage56;
            } else if (screenRatio <= 0.625) {
                result = this.bgImage60;
            } else if (screenRatio <= 1.0F) {
                result = this.bgImage65;
            } else {
                result = this.bgImage56;
            }
        }

        Log.d("SUBSCRIPTION", "[Subscription.getBackgroundImage] ratio: " + screenRatio + " - " + result);
        return result;
    }

    /**
     * Only builds the path; no file is created or checked here. With packageId 12 the file is
     * SUBSCRIPTION_12.png inside the cache directory.
     */
    public String getBgImageFilePath(Context context) {
        File cacheDir = AbstractDataManager.getCacheDir(context);
        String path = cacheDir.getPath() + "/SUBSCRIPTION_" + this.packageId + ".png";

        return path;
    }

    /**
     * Scans the shared list in order and returns the first item whose productPid ends with pid.
     * This is a suffix match, not equality. Returns null when nothing matches.
     */
    public static Subscription getSubscriptionById(String pid) {

        Subscription itemSub = null;
        for (Subscription subItem : WebCMSDataManager.getInstance().mSubscriptions) {
            if (subItem.productPid.endsWith(pid)){
                itemSub = subItem;
                break;
            }
        }
        return itemSub;
    }
}

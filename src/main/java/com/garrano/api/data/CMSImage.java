/*
 * Describes an image entry read by Gson and derives where its PNG copy sits inside the cache
 * directory that AbstractDataManager supplies.
 */
package com.garrano.api.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.garrano.api.datamanager.AbstractDataManager;

import java.io.File;

public class CMSImage extends AbstractModel {

    @SerializedName("imageid")
    public int imageId = 0;

    @SerializedName("url")
    public String url = "";

    @SerializedName("version")
    public int version = 0;

    @SerializedName("pathtoreplace")
    public String pathToReplace = "";

    public CMSImage() {
    }

    public String getImageFilePath(Context context)
    {
        File Dir = AbstractDataManager.getCacheDir(context);
        // The name depends only on imageId, so id 7 gives REGPOPUP_7.png under the cache directory
        // and the default id 0 gives REGPOPUP_0.png; url and version play no part.
        String filePath = Dir.getPath() + "/" + "REGPOPUP_"+ imageId + ".png";

        return filePath;
    }
}

/*
 * Holds the Pid, Title and Image values that Gson reads from JSON, plus an unannotated searchType,
 * for the models that extend it.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

public class AbstractModel {

    @SerializedName("Pid")
    public String pid = "";

    @SerializedName("Title")
    public String title = "";

    @SerializedName("Image")
    public String image = "";


    public String searchType;

    public AbstractModel() {

    }
}

package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * One walkthrough page: the image url for Android
 */
public class CMSWalkthrough {

	@SerializedName("android")
	public String android = "";

	public CMSWalkthrough() {
	}
}

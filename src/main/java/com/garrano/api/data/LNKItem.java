package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * One image: its url and the device class it is made for (Mobile, Tablet or Web)
 */
public class LNKItem {

	@SerializedName("Url")
	public String url = "";

	@SerializedName("ImageClass")
	public String imageClass = "";

	public LNKItem() {
	}
}

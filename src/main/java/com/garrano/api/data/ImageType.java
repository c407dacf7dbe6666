package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Banner and cover images of a promo or an announcement
 */
public class ImageType {

	@SerializedName("Banner")
	public LNKItem[] banners = new LNKItem[0];

	@SerializedName("Cover")
	public LNKItem[] covers = new LNKItem[0];

	public ImageType() {
	}
}

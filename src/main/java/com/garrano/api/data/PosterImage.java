package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Images of a poster, in the size asked for with includeImages
 */
public class PosterImage {

	@SerializedName(value = "Cover", alternate = {"Banner"})
	public LNKItem[] urls = new LNKItem[0];

	public PosterImage() {
	}
}

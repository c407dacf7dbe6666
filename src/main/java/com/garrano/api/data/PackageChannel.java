/*
 * Gson model of one channel in a CMS package; each field stays an empty string when the JSON lacks
 * its key.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A channel of a CMS package
 */
public class PackageChannel {

	@SerializedName("channel_image")
	public String channelImage = "";

	@SerializedName("channel_name")
	public String channelName = "";

	@SerializedName("channel_short_description")
	public String channelShortDescription = "";

	public PackageChannel() {
	}
}

package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A right to play one media of a content, with its streaming type (HLS or SS)
 */
public class PlaybackRight extends AbstractModel {

	@SerializedName("StreamingType")
	public String streamingType = "";

	public PlaybackRight() {
	}
}

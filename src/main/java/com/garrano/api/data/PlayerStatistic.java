package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a playback start event: the log id that later watching events refer to
 */
public class PlayerStatistic {

	@SerializedName("LogId")
	public int logId = 0;

	public PlayerStatistic() {
	}
}

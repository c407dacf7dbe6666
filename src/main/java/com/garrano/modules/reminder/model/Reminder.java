/*
 * Data holder for one reminder, read from and written to JSON by Gson using the SerializedName
 * keys. image has no annotation, so its key is its field name.
 */
package com.garrano.modules.reminder.model;

import com.google.gson.annotations.SerializedName;
import com.garrano.api.data.Poster;

import java.util.List;

public class Reminder {

	@SerializedName("program_id")
	public String pId = "";

	@SerializedName("program_title")
	public String title = "";

	public String image;

	@SerializedName("reminder_id")
	public int id;

	@SerializedName("channel_id")
	public String chanelId;

	@SerializedName("is_recurring")
	public boolean recurring;

	@SerializedName("channel_logo")
	public String channelLogo;

	/**
	 * Read as seconds by the alarm code, which moves the alarm earlier by offset / 60 minutes.
	 */
	@SerializedName("program_offset")
	public int offset;

	@SerializedName("episodes_list")
	public List<Poster> futureEpisodes;

}

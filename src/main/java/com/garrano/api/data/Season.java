package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data model for a season of a series. Its episodes are not in the JSON; they are loaded
 * separately and set here.
 */
public class Season extends Poster {

	@SerializedName("SeasonNumber")
	public String seasonNumber = "";

	public List<Poster> episodes;

	public Season() {
	}
}

package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A page of posters, as the watch list answers it
 */
public class Asset extends AbstractModel {

	@SerializedName("List")
	public Poster[] list = new Poster[0];

	public Asset() {
	}
}

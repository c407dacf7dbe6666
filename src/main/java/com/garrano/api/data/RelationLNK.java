package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Relations of a promo or an announcement
 */
public class RelationLNK {

	@SerializedName("Genre")
	public String[] genrePids;

	public RelationLNK() {
	}
}

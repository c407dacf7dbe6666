package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for an age rating: its pid and the minimum age
 */
public class AgeRating extends AbstractModel {

	@SerializedName("Age")
	public int age = 0;

	public AgeRating() {
	}
}

/*
 * Gson maps each capitalized JSON key, such as "Title" or "Pid", onto a public field; concrete
 * subclasses supply the type that is actually built.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Abstract object for LNK
 */
public abstract class LNK {

	@SerializedName("Title")
	public String title;
	@SerializedName("Description")
	public String description;
	/**
	 * With no annotation this field uses the key "image", and it starts empty rather than null.
	 */
	public String image = "";
	@SerializedName("Url")
	public String url;
	@SerializedName("AvailableUntil")
	public long availableUntil;
	@SerializedName("Pid")
	public String pId;
	@SerializedName("ShortDescription")
	public String shortDescription;
	@SerializedName("AgeRatingPid")
	public String ageRatingPid;
	@SerializedName("Rating")
	public String rating;
	@SerializedName("RatingTotalVotes")
	public String ratingTotalVotes;
	@SerializedName("LinkedContentPid")
	public String contentPid;

	@SerializedName("Relations")
	public RelationLNK relations;
}

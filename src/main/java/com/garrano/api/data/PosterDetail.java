package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for poster detail
 * 
 */
public class PosterDetail extends AbstractModel {

	@SerializedName("ShortDescription")
	public String shortDescription = "";

	@SerializedName("AgeRatingPid")
	public String ageRatingPid = "";

	public PosterDetail() {
		this.shortDescription = "";
		this.ageRatingPid = "";
	}

	/**
	 * Copy data from other object
	 * @param poster source poster
	 * @return new PosterDetail
	 */
	public static PosterDetail copyFrom(Poster poster) {
		PosterDetail retVal = new PosterDetail();
		
		retVal.pid = poster.pid;
		retVal.title = poster.title;
		retVal.shortDescription = poster.shortDescription;
		
		return retVal;
	}
	
}

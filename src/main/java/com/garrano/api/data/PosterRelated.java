/*
 * Pairs a related poster with its relation label, and unwraps an array of these into posters.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for poster repsonse from server
 * 
 */
public class PosterRelated extends AbstractModel {

	@SerializedName("Content")
	public Poster poster;

	@SerializedName("Relation")
	public String relation;
	
	
	/**
	 * Keeps the input order and changes each poster in place, overwriting its liveChannelPid with
	 * curProgramPid.
	 */
	public static Poster[] getPosters(PosterRelated[] pRelateds, String curProgramPid) {
		
		Poster[] items = new Poster[pRelateds.length];
		
		for (int i = 0; i < pRelateds.length; i++) {
			pRelateds[i].poster.liveChannelPid = curProgramPid;
			items[i] = pRelateds[i].poster;
		}
		
		return items;
	}
}

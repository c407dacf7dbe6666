/*
 * Holds one playable media entry. Gson fills the four annotated fields, other code sets the rest,
 * and the constructor gives every text field an empty default.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for a media playback url
 * 
 */
public class MediaUrl extends AbstractModel{

	@SerializedName("Url")
	public String url;
	
	@SerializedName("StreamingType")
	public String streamingType;
	
	@SerializedName("Quality")
	public String quality;
	
	@SerializedName("ContentId")
	public String contentId;
	
	public String mediaSSId;

	public Object episodes;
	
	public String programName;
	
	public String chanelName;

	public String mediaType;

	public String imageUrl;
	
	public String mediaUrl_SS;
	
	public String mediaUrl_HLS;
	
	public int playbackOffset;
	
	/**
	 * Gson calls this no-arg constructor, so keys missing from the JSON keep these empty values;
	 * mediaSSId and episodes stay null.
	 */
	public MediaUrl() {
		this.url = "";
		
		this.streamingType = "";
		
		this.quality = "";
		
		this.contentId = "";
		
		this.programName = "";
		
		this.chanelName = "";
		
		this.mediaType = "";
		
		this.imageUrl = "";
		
		this.mediaUrl_SS = "";
		this.mediaUrl_HLS = "";
		
		this.playbackOffset = 0;
	}

}

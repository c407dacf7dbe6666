/*
 * Gson maps the rights flag, the purchase options as an array of string maps, the playback rights
 * and the tags; hasRights is false when the key is absent.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Data model for the user's rights on a content
 * 
 */
public class UserContent extends AbstractModel{

	@SerializedName("HasRights")
	public boolean hasRights;
	
	@SerializedName("PurchaseOptions")
	public Map<String, String>[] purchaseOptions;
	
	@SerializedName("PlaybackRights")
	public PlaybackRight[] playbackRights;
	
	@SerializedName("Tags")
	public Map<String,String> tags;
	
	public UserContent(){
		this.hasRights = false;
	}
	
}

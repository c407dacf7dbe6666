/*
 * Holds the account identity returned by the server, including adult-content settings nested under
 * "CustomData".
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for identity response from server
 * 
 */
public class User extends AbstractModel {

	@SerializedName("AccountId")
	public String accountId;
	
	@SerializedName("Email")
	public String email;
	
	@SerializedName("UserName")
	public String userName;
	
	@SerializedName("FirstName")
	public String firstName;
	
	@SerializedName("LastName")
	public String lastName;
	
	@SerializedName("PhoneNumber")
	public String phoneNumber;

	@SerializedName("MaxPlaybackSessions")
	public int maxPlaybackSessions;
	
	@SerializedName("AccountStatus")
	public int accountStatus;
	
	@SerializedName("CustomData")
	public CustomData customData;
	
	/**
	 * This is a non-static inner class, so each instance is bound to an enclosing User; its two
	 * fields default to empty strings.
	 */
	public class CustomData {
		
		@SerializedName("AdultAgeVerified")
		public String adultAgeVerified;
		
		@SerializedName("AdultPIN")
		public String adultPIN;
		
		public CustomData() {
			adultAgeVerified = "";
			adultPIN = "";
		}
	}
	
	/**
	 * Strings default to empty and counts to 0, so absent JSON keys leave no nulls here;
	 * customData stays null unless the response includes it.
	 */
	public User(){
		this.accountId = "";
		this.email = "";
		this.userName = "";
		this.firstName = "";
		this.lastName = "";
		this.phoneNumber = "";
		this.maxPlaybackSessions = 0;
		this.accountStatus = 0;
	}
	
}

package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Content attributes; ca_product lists the subscription pids that give rights to the content
 */
public class Attribute {

	@SerializedName("ca_product")
	public String[] caProduct = new String[0];

	public Attribute() {
	}
}

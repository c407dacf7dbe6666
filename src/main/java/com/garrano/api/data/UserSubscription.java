package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A product the user has ordered
 */
public class UserSubscription extends AbstractModel {

	@SerializedName("ProductPid")
	public String productPid = "";

	public UserSubscription() {
	}
}

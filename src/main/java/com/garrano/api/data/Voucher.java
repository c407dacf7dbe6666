package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a voucher check; on an error the body carries the status message
 */
public class Voucher extends AbstractModel {

	@SerializedName("StatusMessage")
	public String statusMessage = "";

	public Voucher() {
	}
}

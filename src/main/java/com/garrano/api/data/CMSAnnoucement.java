package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A CMS announcement: its id, the content it points at, and that content once loaded
 */
public class CMSAnnoucement extends AbstractModel {

	@SerializedName("aid")
	public String aid = "";

	@SerializedName("element_id")
	public String elementID = "";

	public Poster poster;

	public CMSAnnoucement() {
	}
}

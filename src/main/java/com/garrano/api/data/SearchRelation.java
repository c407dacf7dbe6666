package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A content related to a person or a genre, with the kind of relation
 */
public class SearchRelation extends AbstractModel {

	@SerializedName("Content")
	public Poster poster;

	@SerializedName("Relation")
	public String relation = "";

	public SearchRelation() {
	}
}

package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Pids of the persons related to a content
 */
public class Relation {

	@SerializedName("Actor")
	public String[] actorPids = new String[0];

	@SerializedName("Director")
	public String[] directorPids = new String[0];

	public Relation() {
	}
}

package com.garrano.api.data;

/**
 * Data model for a catalog genre (a sub-navigation channel): Pid and Title only
 */
public class Genre extends AbstractModel {

	public Genre() {
	}
}

/*
 * Wraps one genre's list of posters and attaches the matching Genre object to it.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for poster repsonse from server
 * 
 */
public class PosterGenre extends AbstractModel {

	@SerializedName("List")
	public Poster[] posters;

	public Genre genre = new Genre();

	/**
	 * Each wrapper gets the first Genre whose pid equals its own, ignoring case. Unmatched
	 * wrappers keep their empty Genre. The same array is returned, changed in place and in its
	 * original order.
	 */
	public static PosterGenre[] reOderPosterGenre(Genre[] pBannerCategorys,
			PosterGenre[] pPosterGenres) {
		for (PosterGenre posterGen : pPosterGenres) {
			String posterCat = posterGen.pid;

			for (Genre banner : pBannerCategorys) {
				if (posterCat.equalsIgnoreCase(banner.pid)) {
					posterGen.genre = banner;
					break;
				}
			}
		}
		return pPosterGenres;
	}

}

package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * An EasyRec item; its id is the content pid
 */
public class RecommendedItem {

	@SerializedName("id")
	public String id = "";

	@SerializedName("description")
	public String description = "";

	@SerializedName("url")
	public String url = "";

	@SerializedName("imageUrl")
	public String imageUrl = "";

	@SerializedName("itemType")
	public String itemType = "";

	public RecommendedItem() {
	}

	public Poster toPoster() {
		Poster poster = new Poster();
		poster.pid = id;
		poster.title = description;
		poster.image = imageUrl;
		// Posters are drawn from their images, so the item's image becomes the one cover.
		LNKItem cover = new LNKItem();
		cover.url = imageUrl;
		poster.images = new PosterImage();
		poster.images.urls = new LNKItem[] {cover};
		return poster;
	}
}

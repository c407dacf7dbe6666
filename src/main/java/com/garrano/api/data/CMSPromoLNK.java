package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A promo of the promo slider, from the content API
 */
public class CMSPromoLNK extends LNK {

	@SerializedName("Images")
	public ImageType images;

	public CMSPromoLNK() {
	}
}

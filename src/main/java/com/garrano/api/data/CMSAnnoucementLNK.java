package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * An announcement, from the content API
 */
public class CMSAnnoucementLNK extends LNK {

	@SerializedName("Images")
	public ImageType images;

	public CMSAnnoucementLNK() {
	}
}

/*
 * Models one programme poster parsed by Gson, with schedule times, identifiers, ratings, images
 * and relations. Callers also attach a channel, a parent tag and a list of PosterDetail items,
 * which the two lookup methods filter. getImageUrl fills the inherited image field from the parsed
 * images on demand. isOnNow checks the broadcast window against the device clock.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Data model for poster
 * 
 */
public class Poster extends AbstractModel {

	@SerializedName("IsReminded")
	public boolean isReminded = true;

	public String parentTag = "";

	/**
	 * isOnNow compares start and end with the current time in seconds since the epoch, so both
	 * must be in that unit.
	 */
	@SerializedName("Start")
	public long start = 0;

	@SerializedName("End")
	public long end = 0;

	@SerializedName("LiveProgramPid")
	public String liveProgramPid = "";

	@SerializedName("LiveChannelPid")
	public String liveChannelPid = "";

	@SerializedName("LiveSeriesPid")
	public String liveSeriesPid = "";

	@SerializedName("AvailableUntil")
	public long availableUntil = 0;

	/**
	 * This field has no default, so it stays null when the key is absent; toString still prints it
	 * through Arrays.toString.
	 */
	@SerializedName("GenrePids")
	public String[] genrePids;

	@SerializedName("ShortDescription")
	public String shortDescription = "";

	@SerializedName("AgeRatingPid")
	public String ageRatingPid = "";

	@SerializedName("EpisodeTitle")
	public String episodeTitle = "";
	
	@SerializedName("EpisodeNumber")
	public int episodeNumber = 0;
	
	@SerializedName("Description")
	public String description = "";
	
	@SerializedName("Rating")
	public float rating = 0;
	
	@SerializedName("RatingTotalVotes")
	public int ratingTotalVotes = 0;
	
	@SerializedName("Country")
	public String originCountry = "";
	
	@SerializedName("OriginalTitle")
	public String originalTitle = "";
	
	@SerializedName("Duration")
	public int duration = 0;
	
	@SerializedName("Year")
	public int year = 0;
	
	@SerializedName("Attributes")
	public Attribute attributes;
	
	@SerializedName("Relations")
	public Relation relation;
	
	@SerializedName("SeriesPid")
	public String seriesPid = "";
	
	@SerializedName("SeasonPid")
	public String seasonPid = "";
	
	@SerializedName("IsRightChecked")
	public boolean isRightChecked;
	
	@SerializedName("IsFree")
	public boolean isFree = false;
	
	@SerializedName("Images")
	public PosterImage images;
	
	public boolean isFreeContent = false;
	
	public Channel channel;
	
	public List<PosterDetail> mPosterDetails;

	/**
	 * Keeps, in list order, each detail whose pid APIUtil.getContentType maps to the given type.
	 * mPosterDetails must be set first; an empty list gives an empty result.
	 */
	public List<PosterDetail> getPosterDetailsByType(APIConstant.ContentType type) {
		List<PosterDetail> results = new ArrayList<PosterDetail>();
		
		for (PosterDetail pDetail : mPosterDetails) {
			if (type.equals(APIUtil.getContentType(pDetail.pid))) {
				results.add(pDetail);
			}
		}
		return results;
	}

	/**
	 * The pid match is exact and case-sensitive, and every matching entry is returned, so the
	 * result can hold duplicates.
	 */
	public List<PosterDetail> getPosterDetailsByPid(String param) {
		List<PosterDetail> results = new ArrayList<PosterDetail>();
		
		for (PosterDetail pDetail : mPosterDetails) {
			if (pDetail.pid.equals(param)) {
				results.add(pDetail);
			}
		}
		return results;
	}

	/**
	 * Repeats the field initializers. Because Gson uses this no-arg constructor, keys missing from
	 * the JSON keep these defaults. isRightChecked, genrePids and the object fields stay at Java
	 * defaults.
	 */
	public Poster() {
		this.isReminded = true;

		this.parentTag = "";

		this.start = 0;

		this.end = 0;

		this.liveProgramPid = "";

		this.liveChannelPid = "";

		this.liveSeriesPid = "";

		this.availableUntil = 0;

		this.shortDescription = "";

		this.ageRatingPid = "";

		this.episodeTitle = "";
		
		this.episodeNumber = 0;
		
		this.description = "";
		
		this.rating = 0;
		
		this.ratingTotalVotes = 0;
		
		this.originCountry = "";
		
		this.originalTitle = "";
		
		this.duration = 0;
		
		this.year = 0;
		
		this.seriesPid = "";
		
		this.seasonPid = "";
		
		this.isFree = false;
	}
	
	/**
	 * When image is empty and images is present, the first image url is copied into image, and
	 * later calls return that cached value. With no urls, image stays empty.
	 */
	public String getImageUrl() {
		if (this.image.equalsIgnoreCase("") && images != null) {
			if (images.urls.length > 0) {
				image = images.urls[0].url;
			}
		}
		return this.image;
	}

	public boolean isOnNow(){
		boolean ret = false;
		Calendar cal = Calendar.getInstance();
		// Dividing milliseconds by 1000 gives whole seconds, the unit that start and end are
		// compared in.
		long curDate = cal.getTimeInMillis()/1000;
		
		// The window is half-open. With start 1000 and end 2000, a current time of 1999 counts as
		// on now, but 2000 does not.
		if(curDate >= start && curDate < end){
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	public String toString () {
		return "Poster{" +
				"parentTag='" + parentTag + '\'' +
				", isReminded=" + isReminded +
				", start=" + start +
				", end=" + end +
				", liveProgramPid='" + liveProgramPid + '\'' +
				", liveChannelPid='" + liveChannelPid + '\'' +
				", liveSeriesPid='" + liveSeriesPid + '\'' +
				", availableUntil=" + availableUntil +
				", genrePids=" + Arrays.toString(genrePids) +
				", shortDescription='" + shortDescription + '\'' +
				", ageRatingPid='" + ageRatingPid + '\'' +
				", episodeTitle='" + episodeTitle + '\'' +
				", episodeNumber=" + episodeNumber +
				", description='" + description + '\'' +
				", rating=" + rating +
				", ratingTotalVotes=" + ratingTotalVotes +
				", originCountry='" + originCountry + '\'' +
				", originalTitle='" + originalTitle + '\'' +
				", duration=" + duration +
				", year=" + year +
				", attributes=" + attributes +
				", relation=" + relation +
				", seriesPid='" + seriesPid + '\'' +
				", seasonPid='" + seasonPid + '\'' +
				", isRightChecked=" + isRightChecked +
				", isFree=" + isFree +
				", images=" + images +
				", isFreeContent=" + isFreeContent +
				", channel=" + channel +
				", mPosterDetails=" + mPosterDetails +
				'}';
	}
}

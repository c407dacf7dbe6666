/*
 * Models a TV channel read by Gson and resolves its image URL, falling back to the Images map,
 * either for one channel or by title lookup across the channel list held by WebCMSDataManager.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;
import com.garrano.api.datamanager.WebCMSDataManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Channel extends AbstractModel {
    
    @SerializedName("CallLetter")
    public String callLetter = "";
    
    @SerializedName("ChannelNumber")
    public String channelNumber = "";
    
    @SerializedName("ShortDescription")
    public String shortDescription = "";
    
    @SerializedName("AgeRatingPid")
    public String ageRatingPid = "";
    
    @SerializedName("IsFree")
    public boolean isFree = false;

    @SerializedName("Attributes")
    public Attribute attributes;
    
    @SerializedName("Images")
    public Map<String, Object> images;

    public Channel() {
    }

    /**
     * Gson leaves Images as nested maps and lists, so the first entry under Cover is read by its
     * Url key and written into image; later calls then return that stored value without reading
     * the map again.
     */
    public String getImage() {

        // Fall back to the first cover image when no direct image is set
        if (StringUtils.isEmpty(this.image)) {
            if (images != null) {
                if (images.containsKey("Cover")) {
                    List<Object> covers = (List)images.get("Cover");
                    if (!covers.isEmpty()) {
                        Map<String, String> cover = (Map)covers.get(0);
                        this.image = cover.get("Url");
                    }
                }
            }
        }

        return this.image;
    }

    /**
     * Scans the channel list in order and returns the image of the first channel whose title
     * matches while ignoring case, so news matches NEWS; a null or empty name, or no match at all,
     * gives an empty string.
     */
    public static String getImageFromChannelName(String channelName){
        if(!StringUtils.isEmpty(channelName)){
            for (Channel channel : WebCMSDataManager.getInstance().mChannels){
                if (channelName.equalsIgnoreCase(channel.title)){
                    return channel.getImage();
                }
            }
            return "";
        }
        return "";
    }
}

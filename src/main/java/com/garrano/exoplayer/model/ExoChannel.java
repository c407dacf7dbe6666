/*
 * Mutable data holder for a channel: its id, name, description, logo, poster image and a start/end
 * time pair. The string fields start as empty strings, so the no-argument constructor leaves them
 * non-null.
 */
package com.garrano.exoplayer.model;

public class ExoChannel {
    public String pid = "";
    public String name = "";
    public String description = "";
    public String logo = "";
    public String imgPoster = "";
    public long startTime;
    public long endTime;

    public ExoChannel() {
    }

    public ExoChannel(String name, String description, String logo, long startTime, long endTime) {
        this.name = name;
        this.description = description;
        this.logo = logo;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}

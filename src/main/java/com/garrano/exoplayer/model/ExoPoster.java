/*
 * Mutable data holder for a poster entry: the programme id, title, description, image, time range
 * and the channel it belongs to, which stays null unless one is given.
 */
package com.garrano.exoplayer.model;

public class ExoPoster {
    public String pid = "";
    public String title = "";
    public String description = "";
    public String imgPoster = "";
    public long startTime;
    public long endTime;
    public ExoChannel channel = null;

    public ExoPoster() {
    }

    public ExoPoster(String pid, String title, String description, String posterUrl, long startTime, long endTime, ExoChannel exoChannel) {
        this.pid = pid;
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.channel = exoChannel;
    }
}

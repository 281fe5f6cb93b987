/*
 * Plain bean pairing a season's id and title with its Episode list, which stays null until
 * setEpisodes runs; MovieDetails holds a list of these.
 */
package com.torrolia.cobragold;

import java.util.List;

/** One season of a series with its episodes. */
public class SeasonInfo {
    private int id;
    private String title;
    private List<Episode> episodes;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<Episode> getEpisodes() { return episodes; }
    public void setEpisodes(List<Episode> episodes) { this.episodes = episodes; }
}

/*
 * Plain bean with getters and setters; every field starts at Java's default, so strings and
 * seasons are null and counts and rating are zero until set. Only id, title and imageUrl are
 * needed for the favourites table.
 */
package com.torrolia.cobragold;

import java.util.List;

/**
 * A series record: MovieApi fills it from series_details, and the series favourites table stores
 * its id, title and image.
 */
public class MovieDetails {
    private int id;
    private String title;
    private String imageUrl;
    private String description;
    private String cast;
    private String date;
    private String genre;
    private String trailerId;
    private int likes;
    private int dislikes;
    /**
     * A double, so fractional scores are kept; likes and dislikes are whole counts.
     */
    private double rating;
    /**
     * Null until setSeasons runs; each SeasonInfo carries its own episode list.
     */
    private List<SeasonInfo> seasons;
    /**
     * Public and without accessors, unlike the other fields.
     */
    public List<String> castImages;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCast() { return cast; }
    public void setCast(String cast) { this.cast = cast; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getTrailerId() { return trailerId; }
    public void setTrailerId(String trailerId) { this.trailerId = trailerId; }
    public int getLikes() { return likes; }
    public void setLikes(int likes) { this.likes = likes; }
    public int getDislikes() { return dislikes; }
    public void setDislikes(int dislikes) { this.dislikes = dislikes; }
    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }
    public List<SeasonInfo> getSeasons() { return seasons; }
    public void setSeasons(List<SeasonInfo> seasons) { this.seasons = seasons; }
}

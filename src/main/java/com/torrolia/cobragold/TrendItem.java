/*
 * Public fields only; views is held as text, not a number, and the ids default to 0.
 */
package com.torrolia.cobragold;

/**
 * One entry of the "trends" reply: a trending movie or series ("type"), with its view count.
 */
public class TrendItem {
    public int id;
    public int categoryId;
    public String icon;
    public String title;
    public String type;
    public String views;
}

/*
 * Plain mutable holder for one record's type, title, index, text and links.
 */
package com.torrolia.cobragold;

public class ConfigRecord {

    public int type;
    public String title;
    public int index;
    public String info;
    public String url;
    public String imageUrl;

}

/*
 * Plain data holder for one category row. The no-argument constructor sets the defaults (position
 * -1, zero channels, empty description and subtitle, not a series), and the five-argument
 * constructor starts from them through this().
 */
package com.torrolia.cobragold;

public class Category {
    public int id = 0;
    public String name;
    public String icon;
    public int channelCount;
    public int viewOrder;
    public int kind;
    public int flags;
    public boolean isSeries;
    public int level;
    public String description;
    public String subtitle;
    public String extraInfo;
    public int position;

    public Category(){
        isSeries = false;
        position = -1;
        channelCount = 0;
        description = "";
        subtitle = "";
    }

    public Category(int id, String name, String icon, int order, int kind)
    {
        this();
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.viewOrder = order;
        this.kind = kind;
    }
}

/*
 * Plain mutable data holder whose public fields start at Java defaults.
 */
package com.torrolia.cobragold;

public class ItemRecord {
    public int id;
    public int flag;
    public String name;
    public String url;
    public String icon;
    public long timestamp;
    public int order;
}

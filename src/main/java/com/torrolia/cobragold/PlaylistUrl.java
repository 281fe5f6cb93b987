/*
 * Holds one playlist entry. buildUrl fills the {user} and {pass} placeholders in url from
 * ActivationInfo and stores the result back in url.
 */
package com.torrolia.cobragold;

public class PlaylistUrl {
    public int id;
    public String name;
    public String url;
    public String logo;
    public int categoryId;

    public String buildUrl()
    {
        url = url.replace("{user}", ActivationInfo.getInstance().username);
        url = url.replace("{pass}", ActivationInfo.getInstance().password);
        return url;
    }
}

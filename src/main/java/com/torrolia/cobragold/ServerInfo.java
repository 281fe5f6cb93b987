/*
 * Plain data holder for one server's address, credentials and type.
 */
package com.torrolia.cobragold;

public class ServerInfo {
    public int id;
    public String title;
    public String url;
    public String user;
    public String pass;
    public int type;
}

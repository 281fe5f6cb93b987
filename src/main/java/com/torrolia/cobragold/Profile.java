/*
 * Plain public fields with no logic; id and userType default to 0 and strings to null until set.
 */
package com.torrolia.cobragold;

/**
 * One row of the USER table: a local profile with its own password, avatar and the activation
 * code or user/pass it logs in with.
 */
public class Profile {
    public int id;
    public String code;
    public String activationUsername;
    public String activationPassword;
    public String name;
    public String password;
    public String avatarKey;
    public int userType;
}

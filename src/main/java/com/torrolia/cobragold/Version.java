/*
 * Holds a version number, and equality compares only major, minor and patch, ignoring label.
 */
package com.torrolia.cobragold;

public class Version {
    public String label;
    public int major;
    public int minor;
    public int patch;

    @Override
    public boolean equals(Object obj) {
        Version ver = (Version) obj;
        return major == ver.major && minor == ver.minor && patch == ver.patch;
    }
}

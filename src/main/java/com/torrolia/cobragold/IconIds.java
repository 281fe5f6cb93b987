/*
 * Four drawable resource ids, kept as raw integers in one array.
 */
package com.torrolia.cobragold;

public final class IconIds
{
    // drawable resource ids
    public static final int[] ICON_RES_IDS = new int[] {
        2130837643, 2130837644, 2130837645, 2130837646
    };
}

/*
 * Holds fixed text samples written as comma-separated key=value key-event descriptions,
 * single-letter and digit strings, and two separators, all as public mutable instance fields, and
 * joins some of them into longer strings. buildLetterSequenceA joins the 26 letter fields,
 * buildEventLogB the 26 lowercase-lettered samples and buildEventLogC the 26 Upper samples, each
 * in alphabetical order with nothing between parts. Because the fields are public and non-final,
 * each builder reads whatever they hold at call time, and no method changes any field. The colon,
 * slash and digit fields are read by none of the three builders.
 */
package com.torrolia.cobragold;

public class KeyEventSamples {

    /**
     * Baseline sample: back key release with source 0x101; every other lowercase sample repeats
     * this text with its own letter placed before "action" and, for B, C and E, a different source
     * value.
     */
    public String keyEventSampleA = "action=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    /**
     * Differs from A by the leading "b" and source 0x102; with the prefix the text starts
     * "baction=", so startsWith("action=") is false here while it is true for A.
     */
    public String keyEventSampleB = "baction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x102";

    /**
     * Differs from A by the leading "c" and source 0x103.
     */
    public String keyEventSampleC = "caction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x103";

    /**
     * Keeps A's source 0x101, so only the leading "d" sets it apart.
     */
    public String keyEventSampleD = "daction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    /**
     * The last sample with its own source, 0x104; F through Z all use 0x101 like A.
     */
    public String keyEventSampleE = "eaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x104";

    /**
     * F through Z each differ from A only in the leading letter, which matches the field's own
     * letter.
     */
    public String keyEventSampleF = "faction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleG = "gaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleH = "haction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleI = "iaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleJ = "jaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleK = "kaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleL = "laction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleM = "maction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleN = "naction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleO = "oaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleP = "paction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleQ = "qaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleR = "raction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleS = "saction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleT = "taction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleU = "uaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleV = "vaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleW = "waction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleX = "xaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleY = "yaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    /**
     * Closes the lowercase set; buildEventLogB ends with this text.
     */
    public String keyEventSampleZ = "zaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    /**
     * The Upper samples repeat the lowercase ones character for character, so UpperA equals A,
     * UpperB equals B with source 0x102, and so on, as long as neither field of a pair is
     * reassigned.
     */
    public String keyEventSampleUpperA = "action=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    /**
     * Starts with a lowercase "b" just like keyEventSampleB, despite the Upper name.
     */
    public String keyEventSampleUpperB = "baction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x102";

    public String keyEventSampleUpperC = "caction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x103";

    /**
     * Like D, only the leading "d" tells it apart from UpperA.
     */
    public String keyEventSampleUpperD = "daction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    /**
     * Like E, carries source 0x104; the Upper samples after it use 0x101.
     */
    public String keyEventSampleUpperE = "eaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x104";

    public String keyEventSampleUpperF = "faction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperG = "gaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperH = "haction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperI = "iaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperJ = "jaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperK = "kaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperL = "laction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperM = "maction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperN = "naction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperO = "oaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperP = "paction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperQ = "qaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperR = "raction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperS = "saction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperT = "taction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperU = "uaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperV = "vaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperW = "waction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperX = "xaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    public String keyEventSampleUpperY = "yaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    /**
     * Last Upper sample; buildEventLogC ends with this text.
     */
    public String keyEventSampleUpperZ = "zaction=ACTION_UP, keyCode=KEYCODE_BACK, scanCode=0, metaState=0, flags=0x68, repeatCount=0, eventTime=700435, downTime=700430, deviceId=-1, source=0x101";

    /**
     * The separators and digit strings below are public fields like the rest, and none of this
     * class's methods reads them.
     */
    public String separatorColon = ":";

    /**
     * Each letter field from here to Z holds one lowercase character, and buildLetterSequenceA
     * reads all 26 in order.
     */
    public String alphabetLetterA = "a";

    public String alphabetLetterB = "b";

    public String alphabetLetterC = "c";

    public String alphabetLetterD = "d";

    public String alphabetLetterE = "e";

    public String alphabetLetterF = "f";

    public String alphabetLetterG = "g";

    public String alphabetLetterH = "h";

    public String alphabetLetterI = "i";

    public String alphabetLetterJ = "j";

    public String alphabetLetterK = "k";

    public String alphabetLetterL = "l";

    public String alphabetLetterM = "m";

    public String alphabetLetterN = "n";

    public String alphabetLetterO = "o";

    public String alphabetLetterP = "p";

    public String alphabetLetterQ = "q";

    public String alphabetLetterR = "r";

    public String alphabetLetterS = "s";

    public String alphabetLetterT = "t";

    public String alphabetLetterU = "u";

    public String alphabetLetterV = "v";

    public String alphabetLetterW = "w";

    public String alphabetLetterX = "x";

    public String alphabetLetterY = "y";

    /**
     * Last letter read by buildLetterSequenceA.
     */
    public String alphabetLetterZ = "z";

    /**
     * Slash separator, held as a one-character field like the colon.
     */
    public String separatorSlash = "/";

    /**
     * Seven digit strings follow, "1" and "4" through "9", each a one-character field.
     */
    public String digitOne = "1";

    public String digitFour = "4";

    public String digitFive = "5";

    public String digitSix = "6";

    public String digitSeven = "7";

    public String digitEight = "8";

    public String digitNine = "9";

    /**
     * Joins the 26 letter fields in order, each local adding four letters to the one before and
     * the last adding two, so with the default values it returns "abcdefghijklmnopqrstuvwxyz", 26
     * characters long.
     */
    public String buildLetterSequenceA() {

        // The local names run behind their contents: abc holds "abcd", efg holds "abcdefgh", ijk
        // twelve letters, and so on up to uvw with 24.
        String abc = alphabetLetterA + alphabetLetterB + alphabetLetterC + alphabetLetterD;
        String efg = abc + alphabetLetterE + alphabetLetterF + alphabetLetterG + alphabetLetterH;
        String ijk = efg + alphabetLetterI + alphabetLetterJ + alphabetLetterK + alphabetLetterL;
        String mno = ijk + alphabetLetterM + alphabetLetterN + alphabetLetterO + alphabetLetterP;
        String qrs = mno + alphabetLetterQ + alphabetLetterR + alphabetLetterS + alphabetLetterT;
        String uvw = qrs + alphabetLetterU + alphabetLetterV + alphabetLetterW + alphabetLetterX;
        // Adds y and z, giving 4 × 6 + 2 = 26 characters.
        String xyz = uvw + alphabetLetterY + alphabetLetterZ;

        return xyz;
    }

    /**
     * Same shape as buildLetterSequenceA over the lowercase samples A to Z; nothing goes between
     * them, so A's end meets B's start as "...source=0x101baction=ACTION_UP...", and each later
     * sample's leading letter marks where it begins.
     */
    public String buildEventLogB() {

        // Each line builds on the previous local, so the order of the lines fixes the order of
        // samples in the result.
        String abc = keyEventSampleA + keyEventSampleB + keyEventSampleC + keyEventSampleD;
        String efg = abc + keyEventSampleE + keyEventSampleF + keyEventSampleG + keyEventSampleH;
        String ijk = efg + keyEventSampleI + keyEventSampleJ + keyEventSampleK + keyEventSampleL;
        String mno = ijk + keyEventSampleM + keyEventSampleN + keyEventSampleO + keyEventSampleP;
        String qrs = mno + keyEventSampleQ + keyEventSampleR + keyEventSampleS + keyEventSampleT;
        String uvw = qrs + keyEventSampleU + keyEventSampleV + keyEventSampleW + keyEventSampleX;
        // The result holds 26 samples, starting with A's "action=ACTION_UP" and ending with Z's
        // "source=0x101".
        String xyz = uvw + keyEventSampleY + keyEventSampleZ;

        return xyz;
    }

    /**
     * Same join over the Upper samples; while no field has been reassigned, the result equals
     * buildEventLogB's string character for character, since each Upper sample matches its
     * lowercase pair.
     */
    public String buildEventLogC() {

        // The boundaries after UpperA through UpperE carry sources 0x101, 0x102, 0x103, 0x101 and
        // 0x104, as in the lowercase run.
        String abc = keyEventSampleUpperA + keyEventSampleUpperB + keyEventSampleUpperC + keyEventSampleUpperD;
        String efg = abc + keyEventSampleUpperE + keyEventSampleUpperF + keyEventSampleUpperG + keyEventSampleUpperH;
        String ijk = efg + keyEventSampleUpperI + keyEventSampleUpperJ + keyEventSampleUpperK + keyEventSampleUpperL;
        String mno = ijk + keyEventSampleUpperM + keyEventSampleUpperN + keyEventSampleUpperO + keyEventSampleUpperP;
        String qrs = mno + keyEventSampleUpperQ + keyEventSampleUpperR + keyEventSampleUpperS + keyEventSampleUpperT;
        String uvw = qrs + keyEventSampleUpperU + keyEventSampleUpperV + keyEventSampleUpperW + keyEventSampleUpperX;
        // Appends UpperY and UpperZ to finish the 26 samples.
        String xyz = uvw + keyEventSampleUpperY + keyEventSampleUpperZ;

        return xyz;
    }



}

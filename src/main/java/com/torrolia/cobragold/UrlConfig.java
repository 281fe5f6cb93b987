/*
 * Supplies the server addresses the app calls. The constructor sets starting values, but the
 * getters overwrite them before returning. getBaseUrl, getAboutUrl, getContactUrl and getHelpUrl
 * rebuild baseUrl through buildBaseUrl. getVersionCheckUrl rebuilds apiUrl through buildApiUrl,
 * and getServerUrl replaces serverUrl with the host held by the ActivationInfo singleton. Reading
 * those public fields directly gives whatever the last build or load left in them.
 */
package com.torrolia.cobragold;

public class UrlConfig {

    /**
     * Empty until buildBaseUrl runs; read it through getBaseUrl.
     */
    public String baseUrl;
    public String apiUrl;
    /**
     * segmentC to segmentG and separator are used only by buildBaseUrl, so changing them changes
     * that URL.
     */
    public String segmentC;
    public String segmentD;
    public String segmentE;
    public String segmentF;
    public String segmentG;
    public String separator;
    public String appName;
    /**
     * Becomes the last path segment of the URL built by buildApiUrl.
     */
    public String serverName;
    public String serverUrl;
    public String probeUrl;
    public String updateUrl;

    public UrlConfig() {
        baseUrl = "";
        apiUrl = "https://www.play.google.com/?id=com.example.player";
        segmentC = "A";
        segmentD = "P";
        segmentE = "K";
        segmentF = "V";
        segmentG = "T";
        separator = ".";
        appName = "cobra_iptv";
        serverName = "dragon";
        serverUrl = "https://www.server.example:8000";
        probeUrl = "http://www.google.com";
        updateUrl = "http://downloads.example/app/update_1.1.apk";
    }

    public String getAboutUrl() {
        KeyEventSamples samples = new KeyEventSamples();
        samples.buildEventLogB();
        samples.buildEventLogC();
        buildBaseUrl();
        // The returned URL ends with a long= parameter that has no value.
        return baseUrl + "/pages.php?page=about&long=";
    }

    public String getContactUrl() {
        KeyEventSamples samples = new KeyEventSamples();
        samples.buildLetterSequenceA();
        buildBaseUrl();
        return baseUrl + "/pages.php?page=contact";
    }

    public String getVersionCheckUrl() {
        buildApiUrl();
        // The version parameters are fixed strings here and do not come from getVersionNumber,
        // which returns 1.
        return apiUrl + "/?v=" + "240" + "&vn=" + "2.4";
    }

    public String getHelpUrl() {
        buildBaseUrl();
        return baseUrl + "/pages.php?page=help";
    }

    public String getBaseUrl() {
        buildBaseUrl();
        return baseUrl;
    }

    public String getServerUrl() {
        // Reads ActivationInfo on every call, so the result follows the current activation host
        // rather than the constructor's default.
        loadServerUrl();
        return serverUrl;
    }

    // Assembles the base URL from single-character fragments
    public void buildBaseUrl() {
        // Creates a fresh KeyEventSamples on each call and overwrites baseUrl, so any value
        // assigned to the field in between is lost on the next getter call.
        KeyEventSamples samples = new KeyEventSamples();
        baseUrl = samples.alphabetLetterH + samples.alphabetLetterT + samples.alphabetLetterT + samples.alphabetLetterP + samples.separatorColon + samples.separatorSlash + samples.separatorSlash + samples.alphabetLetterW + samples.alphabetLetterW + samples.alphabetLetterW + separator + samples.alphabetLetterR + samples.alphabetLetterE + samples.alphabetLetterN + samples.alphabetLetterB + samples.alphabetLetterO + samples.alphabetLetterW + separator + samples.alphabetLetterT + samples.alphabetLetterV + samples.separatorSlash + samples.alphabetLetterD + samples.alphabetLetterR + samples.alphabetLetterE + samples.alphabetLetterA + samples.alphabetLetterM + samples.separatorSlash + segmentF + samples.digitSix + segmentC + segmentD + segmentE + samples.separatorSlash + segmentG + samples.alphabetLetterA + samples.alphabetLetterN + samples.alphabetLetterE + samples.alphabetLetterE + samples.alphabetLetterN + segmentD + samples.alphabetLetterL + samples.alphabetLetterU + samples.alphabetLetterS + separator + samples.alphabetLetterP + samples.alphabetLetterH + samples.alphabetLetterP;
    }

    // Assembles the update API URL from single-character fragments
    public void buildApiUrl() {
        KeyEventSamples samples = new KeyEventSamples();
        // Ends with "/" + serverName, so changing serverName before calling getVersionCheckUrl
        // changes the path.
        apiUrl = samples.alphabetLetterH + samples.alphabetLetterT + samples.alphabetLetterT + samples.alphabetLetterP + samples.separatorColon + "/" + samples.separatorSlash + samples.alphabetLetterI + samples.alphabetLetterN + samples.alphabetLetterT + samples.alphabetLetterR + samples.alphabetLetterO + "." + samples.alphabetLetterP + samples.alphabetLetterS + samples.separatorSlash + samples.alphabetLetterA + samples.alphabetLetterP + samples.alphabetLetterK + samples.separatorSlash + serverName;
    }

    public int getVersionNumber() {
        return 1;
    }

    public String getPackageName() {
        KeyEventSamples samples = new KeyEventSamples();
        return samples.digitOne + samples.digitFour + samples.digitSix + samples.digitFive + samples.digitNine + samples.digitEight + samples.digitSeven;
    }

    public void loadServerUrl() {
        serverUrl = ActivationInfo.getInstance().host;
    }
}

/*
 * Turns a playlist stream into an ordered list of entries, one per address line. parse reads line
 * by line, carrying the name and logo from the latest #EXTINF line until an address line uses
 * them, then clears both for the next entry.
 */
package com.torrolia.cobragold;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an M3U playlist: each #EXTINF line gives a channel's name (after the first comma outside
 * quotes) and its logo (tvg-logo), and the next address line is its stream.
 */
public class M3uParser {
    private static final Pattern LOGO = Pattern.compile("tvg-logo=\"([^\"]*)\"");
    /**
     * The group takes any character but a quote or comma, or a whole quoted run, so the comma it
     * stops at is the first one outside quotes: in #EXTINF:-1 tvg-name="A, B",News the name is
     * News. An unclosed quote makes the whole match fail.
     */
    private static final Pattern NAME = Pattern.compile("(?:[^\",]|\"[^\"]*\")*,(.*)");

    public static class M3uEntry {
        private final String name;
        private final String url;
        private final String logo;

        M3uEntry(String name, String url, String logo) {
            this.name = name;
            this.url = url;
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        /** The channel's logo URL, or "" when the playlist names none. */
        public String getLogo() {
            return logo;
        }
    }

    /** Throws IOException when the stream is not an M3U playlist. */
    public List<M3uEntry> parse(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        List<M3uEntry> entries = new ArrayList<>();
        String line = reader.readLine();
        // A byte-order mark and surrounding spaces before the header are ignored; an empty stream
        // fails here too.
        if (line == null || !line.replace("\uFEFF", "").trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an M3U playlist");
        }
        String name = null;
        String logo = "";
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                Matcher m = NAME.matcher(line);
                // With no comma outside quotes, the whole #EXTINF line becomes the name.
                name = m.matches() ? m.group(1).trim() : line;
                m = LOGO.matcher(line);
                logo = m.find() ? m.group(1) : "";
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                // An address with no #EXTINF before it is named by its own address.
                entries.add(new M3uEntry(name == null ? line : name, line, logo));
                name = null;
                logo = "";
            }
        }
        return entries;
    }
}

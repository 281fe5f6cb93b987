/*
 * Runs M3U text through M3uParser.parse as a UTF-8 byte stream, checks the names, addresses and
 * logos it returns, and checks that a non-playlist page is rejected with an IOException.
 */
package com.torrolia.cobragold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class M3uParserTest {
    /**
     * Wraps the string in an in-memory stream so the parser runs without files or network.
     */
    private static List<M3uParser.M3uEntry> parse(String text) throws IOException {
        return new M3uParser().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsNamesAddressesAndLogosWhereGiven() throws IOException {
        // The input has commas inside a quoted group-title, a blank line between an entry and its
        // address, and a name that itself contains commas. The asserts show that the name is all
        // the text after the attribute list's comma, that the blank line is skipped, and that a
        // missing logo gives an empty string.
        List<M3uParser.M3uEntry> entries = parse("#EXTM3U\n"
                + "#EXTINF:-1 tvg-logo=\"http://logos.test/a.png\" group-title=\"News, World\",Channel A\n"
                + "http://streams.test/a.ts\n"
                + "#EXTINF:-1,Channel B\n"
                + "\n"
                + "http://streams.test/b.ts\n"
                + "#EXTINF:-1 tvg-logo=\"http://logos.test/c.png\",Arts, Culture & More\n"
                + "http://streams.test/c.ts\n");
        assertEquals(3, entries.size());
        assertEquals("Channel A", entries.get(0).getName());
        assertEquals("http://streams.test/a.ts", entries.get(0).getUrl());
        assertEquals("http://logos.test/a.png", entries.get(0).getLogo());
        assertEquals("Channel B", entries.get(1).getName());
        assertEquals("", entries.get(1).getLogo());
        assertEquals("Arts, Culture & More", entries.get(2).getName());
    }

    @Test
    public void rejectsTextThatIsNoPlaylist() {
        assertThrows(IOException.class, () -> parse("<html>not found</html>"));
    }
}

// Stand-in for LibVLC's Media: keeps the address it was created with; nothing is decoded.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public static class Slave {
        public static class Type {
            public static final int Subtitle = 0;
        }
    }

    private final Uri uri;

    /**
     * libVLC is ignored; real Media binds to it.
     */
    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }
}

// Stand-in for LibVLC (org.videolan.libvlc): native VLC cannot load on a JVM, and a player is a
// renderer. It only holds the context so that the app's player code runs.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    final Context context;

    public LibVLC(Context context) {
        this.context = context;
    }

    /**
     * Empty here; real LibVLC frees native resources.
     */
    public void release() {
    }
}

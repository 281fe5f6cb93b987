// Part of the PRDownloader replacement: a download listener.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}

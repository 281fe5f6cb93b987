// Part of the PRDownloader replacement: a download listener.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}

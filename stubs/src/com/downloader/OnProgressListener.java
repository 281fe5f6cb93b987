// Part of the PRDownloader replacement: a download listener.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}

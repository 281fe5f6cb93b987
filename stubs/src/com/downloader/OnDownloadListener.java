// Part of the PRDownloader replacement: told once when the download ends.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();
    void onError(Error error);
}

// Part of the PRDownloader replacement: collects what one download needs.
package com.downloader;

import com.downloader.request.DownloadRequest;

/**
 * Keeps only the URL, folder and file name, while PRDownloader's own builder also takes headers, a
 * tag, a priority and timeouts.
 */
public class DownloadRequestBuilder {
    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}

// Replacement for the PRDownloader library (com.downloader), which no registry here serves: the
// members the app calls, downloading over HTTP into a file with progress.
package com.downloader;

import android.content.Context;

public class PRDownloader {
    static Context context;

    public static void initialize(Context context) {
        PRDownloader.context = context;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}

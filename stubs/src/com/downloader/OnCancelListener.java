// Part of the PRDownloader replacement: a download listener.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}

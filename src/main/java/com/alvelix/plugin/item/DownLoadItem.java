/*
 * A plain holder with public mutable fields; the constructor only copies its three arguments.
 */
package com.alvelix.plugin.item;

/**
 * A file to download with DexApplication.addDownLoad: the url, the file name in the app's files
 * dir, and who hears whether it was saved.
 */
public class DownLoadItem {

    public interface OnDownLoadListener {
        /**
         * result is true when the file was saved. DownloadTest shows false for a failed answer or
         * a short body.
         */
        void onFinished(boolean result);
    }

    public String url;
    public String filename;
    public OnDownLoadListener listener;

    public DownLoadItem(String url, String filename, OnDownLoadListener listener) {
        this.url = url;
        this.filename = filename;
        this.listener = listener;
    }
}

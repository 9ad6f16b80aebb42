package com.quanorix.medical.manager;

import com.quanorix.medical.database.tables.DataItemEntity;

/**
 * Listener with callback events specific to the download process. The interface is implemented by components that
 * keep track of the asynchronous downloading process for a given
 * {@link com.quanorix.medical.database.tables.DataItemEntity} data item.
 */
public interface DownloadProcessListener {

    /**
     * This callback method is invoked by the parent {@link android.os.AsyncTask} task, when the particular downloading
     * process has been started (by calling the {@link android.support.v4.content.AsyncTaskLoader#forceLoad()} method,
     * for example).
     */
    void onDownloadStarted();

    /**
     * This callback method is invoked by the parent {@link android.os.AsyncTask} task, when the particular downloading
     * process has successfully finished the downloading of content data, after which it returns the updated {@link
     * com.quanorix.medical.database.tables.DataItemEntity} data item.
     *
     * @param _entity given updated {@link com.quanorix.medical.database.tables.DataItemEntity} data item.
     */
    void onDownloadFinished(DataItemEntity _entity);

    /**
     * This callback method is invoked by the parent {@link android.os.AsyncTask} task, when a {@link Integer} progress
     * has been reached during the downloading process. This method can be invoked multiple times, using external
     * {@link android.os.AsyncTask} calls. This progress can also be used in the body of the {@link
     * android.support.v4.content.AsyncTaskLoader#loadInBackground()} method implementation.
     *
     * @param _progress an integer value, showing the current percentage of the downloaded content data.
     */
    void onDownloadProgress(int _progress);

    /**
     * This callback method is invoked when the downloading process has failed for some reason and cannot be finished
     * successfully.
     */
    void onDownloadFailed();

}

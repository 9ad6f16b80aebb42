package com.quanorix.medical.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadAsyncTask;
import com.quanorix.medical.manager.DownloadProcessListener;
import com.quanorix.medical.util.IntentHelper;
import com.quanorix.medical.util.Logcat;

public class DownloadService extends Service implements DownloadProcessListener {

    private static final int PROGRESS_MAX = 100;
    private static final int PROGRESS_START = 0;
    private static final String TAG = DownloadService.class.getName();
    private final IBinder mBinder = new DownloadServiceBinder();
    private NotificationCompat.Builder mBuilder;
    /**
     * Callbacks are forwarded only while this equals mDownloadItemId, so a client hears only about
     * the item it registered for.
     */
    private int mCallBackItemId;
    private int mDownloadItemId;

    private DownloadProcessListener mCallback;

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class DownloadServiceBinder extends Binder {
        public DownloadService getService() {
            // Return this instance of DownloadService so clients can call public methods
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Callback fired when data item download has started
     */
    @Override
    public void onDownloadStarted() {
        Logcat.i(TAG, "onDownloadStarted");
        // The notification is keyed by the item id, so each item has its own notification.
        if(mCallback != null && mDownloadItemId == mCallBackItemId){
            mCallback.onDownloadStarted();
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The builder is replaced on every start; progress and finish calls reuse it, so they must
        // come after onDownloadStarted or mBuilder is null.
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getText(R.string.downloading_issue))
                .setSmallIcon(R.drawable.ic_download)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_START, false);

        // TODO when downloading was canceled then also cancel download notification
        notificationManager.notify(mDownloadItemId, mBuilder.build());
    }

    /**
     * Callback fired when data item was successfully downloaded
     * @param dataItemEntity - downloaded data item
     */
    @Override
    public void onDownloadFinished(final DataItemEntity dataItemEntity) {
        Logcat.i(TAG, "onDownloadFinished");

        // The database is updated before the client is told, so the client reads the saved state.
        DBManager.getInstance().updateDataItems(dataItemEntity);

        if(mCallback != null && mDownloadItemId == mCallBackItemId){
            mCallback.onDownloadFinished(dataItemEntity);
        }

        PendingIntent resultPendingIntent = createResultPendingIntent(dataItemEntity);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        mBuilder.setContentText(getText(R.string.issue_downloaded))
                .setSmallIcon(R.drawable.ic_book)
                .setProgress(0,0,false)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        notificationManager.notify(mDownloadItemId, mBuilder.build());

        // The result screen opens on its own only once the item and all its actions are
        // downloaded, and only for an item that has one.
        if (resultPendingIntent != null && isAllItemDownloaded(dataItemEntity)) {
            try {
                resultPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Logcat.e(TAG, "Unable to sen pending Intent", e.fillInStackTrace());
            }
        }
    }

    private PendingIntent createResultPendingIntent(final DataItemEntity dataItemEntity) {

        Intent resultIntent = IntentHelper.CreateIntent(this, dataItemEntity);
        // A folder (type 1) has no screen to open, so its notification gets no intent.
        if (resultIntent == null) {
            return null;
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addNextIntentWithParentStack(resultIntent);
        return stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }


    /**
     * An empty action list passes the loop, and the answer then rests only on the item itself.
     */
    private boolean isAllItemDownloaded(final DataItemEntity dataItem) {
        for (final ActionEntity itemAction : dataItem.getActions()) {
            if (!itemAction.getDownloaded()) {
                return false;
            }
        }
        return dataItem.isItemDownloaded();
    }

    /**
     * Callback fired when data item download progress changes
     * @param progress - download progress
     */
    @Override
    public void onDownloadProgress(int progress) {
        Logcat.i(TAG, "onDownloadProgress: " + progress + ", mDownloadItemId: " + mDownloadItemId + ", mCallBackItemId: " + mCallBackItemId);

        if (mCallback != null && mDownloadItemId == mCallBackItemId) {
            mCallback.onDownloadProgress(progress);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Progress is read against PROGRESS_MAX, so 45 shows 45 of 100.
        mBuilder.setProgress(PROGRESS_MAX, progress, false);
        notificationManager.notify(mDownloadItemId, mBuilder.build());
    }

    /**
     * Callback fired when data item download failed
     */
    @Override
    public void onDownloadFailed() {
        Logcat.i(TAG, "onDownloadFailed");

        if(mCallback != null && mDownloadItemId == mCallBackItemId){
            mCallback.onDownloadFailed();
        }

        // The progress notification would otherwise stay showing the failed download.
        NotificationManagerCompat.from(this).cancel(mDownloadItemId);
    }

    /**
     * Method used to register for callback notification
     * about data item download process progress
     * @param callback - callback listener
     * @param itemId - id of the data item the callback is interested in
     */
    public void registerCallback(DownloadProcessListener callback, int itemId){
        // Only one callback is held; registering again replaces the old one.
        mCallBackItemId = itemId;
        mCallback = callback;
    }

    public void download(final DataItemEntity dataItemEntity) {
        // Only the latest id is held, so running two downloads at once sends both reports to the
        // newer notification and callback check.
        mDownloadItemId = dataItemEntity.getId();

        DownloadAsyncTask downloadTask = new DownloadAsyncTask(this, this);
        downloadTask.execute(dataItemEntity);
    }
}

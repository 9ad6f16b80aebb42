package com.quanorix.medical.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.util.Logcat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implementation of an {@link AsyncTask} asynchronous task, responsible for downloading and storing the content for
 * every resource of a specific {@link DataItemEntity} data item.
 */
public class DownloadAsyncTask extends AsyncTask<DataItemEntity, Integer, DataItemEntity> implements DownloadProcessListener {

    // Class constants
    private static final String TAG = DownloadAsyncTask.class.getName();

    // Private members
    private final DownloadProcessListener mCallback;
    /**
     * Resolved once in the constructor, so a null external files directory (storage unavailable)
     * fails construction rather than the background download.
     */
    private final String mExternalFilesDirPath;
    /**
     * Highest percentage published so far; progress is only published when it rises above this, so
     * the callback never sees it move backwards within one run.
     */
    private int mLastUpdatedProgress;

    /**
     * Constructor. Creates a new instance with the specified {@link Context context} and the specified
     * {@link DownloadProcessListener download process callback listener}.
     *
     * @param _context current context, used to access the files directory.
     * @param _callback callback component, that handles the asynchronous downloading notifications.
     */
    public DownloadAsyncTask(Context _context, DownloadProcessListener _callback) {
        mExternalFilesDirPath = _context.getExternalFilesDir(null).getPath();
        mCallback = _callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onDownloadStarted();
        // Reset before the background work starts, so a fresh run can publish from zero again.
        mLastUpdatedProgress = 0;
    }

    @Override
    protected void onPostExecute(DataItemEntity _entity) {
        super.onPostExecute(_entity);
        // A null result means doInBackground caught an exception; progress is reset to 0 before
        // the failure callback.
        if (null == _entity) {
            // Failure and success both report a final progress value before the terminal callback.
            onDownloadProgress(0);
            onDownloadFailed();
        } else {
            onDownloadProgress(100);
            onDownloadFinished(_entity);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... _values) {
        super.onProgressUpdate(_values);
        // Only the first value is used; every publishProgress call in this class passes exactly
        // one.
        int currentProgress = _values[0];
        onDownloadProgress(currentProgress);
    }

    @Override
    protected DataItemEntity doInBackground(DataItemEntity... _params) {
        // Only the first parameter is processed; any further data items passed to execute are
        // ignored.
        DataItemEntity dataItem = _params[0];
        try {
            // Page or media downloads fill the 0..30 band and attachments are offset into the
            // 30..100 band.
            float elementPercentage = 30.0F;
            float attachmentPercentage = 70.0F;
            int i;
            // A null list (unresolvable path or a path leaving storage) makes size() throw, which
            // lands in the catch and fails the whole task.
            List<BasicNameValuePair> downloadUrls = getDownloadUrls(dataItem);
            for (i = 0; i < downloadUrls.size(); i++) {
                BasicNameValuePair nameValuePair = downloadUrls.get(i);
                if (FileManager.isFileExist(nameValuePair.getValue())) {
                    // Already-present files bump progress without a download to the end of their
                    // share, e.g. the second of three files gives 30 / 3 * 2 = 20.
                    int currentProgress = (int)(elementPercentage / downloadUrls.size() * (i + 1));
                    if (mLastUpdatedProgress < currentProgress) {
                        mLastUpdatedProgress = currentProgress;
                        publishProgress(currentProgress);
                    }
                } else {
                    // Start offset for element i of n is 30 / n * i, e.g. i = 2 of 4 starts at 15.
                    downloadContent(nameValuePair, 0 == i ?
                            0.0F : (elementPercentage / downloadUrls.size()) * i,
                            elementPercentage, downloadUrls.size());
                }
            }
            // The destination directory is recomputed here from the same parent chain, so the
            // attachments land beside the pages.
            List<BasicNameValuePair> downloadAttachments = getAttachmentUrls(dataItem);
            for (i = 0; i < downloadAttachments.size(); i++) {
                BasicNameValuePair nameValuePair = downloadAttachments.get(i);
                if (FileManager.isFileExist(nameValuePair.getValue())) {
                    // Published like the pages above, so the listener hears it on the UI thread,
                    // e.g. the first of two attachments gives 30 + 70 / 2 = 65.
                    int currentProgress = (int)(elementPercentage + attachmentPercentage / downloadAttachments.size() * (i + 1));
                    if (mLastUpdatedProgress < currentProgress) {
                        mLastUpdatedProgress = currentProgress;
                        publishProgress(currentProgress);
                    }
                } else {
                    // Start offset is 30 + 70 / n * i, e.g. i = 1 of 2 starts at 65.
                    downloadContent(nameValuePair, (i == 0 ? 0.0F : (attachmentPercentage / downloadAttachments.size() * i))
                            + elementPercentage, attachmentPercentage, downloadAttachments.size());
                }
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Download failed", e);
            // Returning null routes onPostExecute to the failure branch.
            dataItem = null;
        }
        return dataItem;
    }

    /**
     * Retrieves the collection of download source URLs with their corresponding download destination points for the given
     * {@link DataItemEntity data item}.
     *
     * @param _dataItem the given {@link DataItemEntity data item} instance.
     * @return collection of concrete download source URLs with their corresponding download destination points stored in
     * {@link BasicNameValuePair} instances.
     */
    private List<BasicNameValuePair> getDownloadUrls(DataItemEntity _dataItem) {
        // An empty suffix starts the walk at this item; a null item yields a null path.
        String fullPath = getFullPath("", _dataItem);
        File storagePath;

        if (fullPath == null) {
            return null;
        }

        // Every destination hangs under the UNIQUE folder inside the app's external files
        // directory.
        String fPath = mExternalFilesDirPath + "/UNIQUE" + fullPath;
        // Item names come from the data and may contain separators or "..", so the resolved path
        // is checked against the storage root before any directory is created.
        if (!isInsideStorage(fPath)) {
            return null;
        }
        // create issue path if not exists
        storagePath = new File(fPath);
        if (!storagePath.exists()) {
            // The mkdirs result is not checked; a failed creation shows up later when the file is
            // opened for writing.
            storagePath.mkdirs();
        }

        // item types: 0 = issue, 2 = video, 3 = gallery
        switch (_dataItem.getType()) {
            case DataItem.ITEM_TYPE_ISSUE:
                return downloadIssues(_dataItem, fPath);
            case DataItem.ITEM_TYPE_GALLERY:
                return downloadGallery(_dataItem, fPath);
            case DataItem.ITEM_TYPE_VIDEO:
                return downloadVideo(_dataItem, fPath);
            default:
                break;
        }
        // Unknown item types produce no page downloads, but attachments are still fetched.
        return new ArrayList<>();
    }

    /**
     * Retrieves the collection of attachment source URLs with their corresponding download destination points for the
     * given {@link DataItemEntity data item}.
     *
     * @param _dataItem the given {@link DataItemEntity data item} instance.
     * @return collection of concrete attachment source URLs with their corresponding download destination points stored
     * in {@link BasicNameValuePair} instances.
     */
    private List<BasicNameValuePair> getAttachmentUrls(DataItemEntity _dataItem) {
        String fullPath = getFullPath("", _dataItem);
        File storagePath;

        if (fullPath == null) {
            return null;
        }

        String fPath = mExternalFilesDirPath + "/UNIQUE" + fullPath;
        if (!isInsideStorage(fPath)) {
            return null;
        }
        // create issue path if not exists
        storagePath = new File(fPath);
        if (!storagePath.exists()) {
            storagePath.mkdirs();
        }

        // The attachment list always ends with the issue PDF, so it is never empty for a
        // resolvable item.
        return downloadIssueAttachments(_dataItem, fPath);
    }

    /**
     * Retrieves the local file storage path for the given {@link DataItemEntity} data item, walking up its parents.
     *
     * @param path the path suffix built so far, appended after the data item name.
     * @param _dataItem the given {@link DataItemEntity data item} for which the path should be retrieved.
     * @return the storage path for the given data item.
     */
    private String getFullPath(String path, DataItemEntity _dataItem) {
        if (_dataItem == null) {
            return null;
        }

        // A parent id of 0 marks the root; each recursion prepends one "/name" segment, e.g. root
        // "A" with child "B" gives "/A/B".
        if (_dataItem.getParentId() == 0) {
            return "/" + _dataItem.getName() + path;
        }
        // A parent that cannot be loaded ends the walk with null, which the callers turn into a
        // null list.
        return getFullPath("/" + _dataItem.getName() + path,
                DBManager.getInstance().getItemById(_dataItem.getParentId()));
    }

    /**
     * Retrieves the {@link List} collection of download source URL and destination path pairs for the given {@link
     * DataItemEntity} data item. The collection is computed for a particular video data item.
     *
     * @param _dataItem the given {@link DataItemEntity data item} instance.
     * @param _storagePath the local file storage path string.
     * @return the {@link List} collection of download source URL and destination path pairs for the given {@link
     * DataItemEntity} data item.
     */
    private List<BasicNameValuePair> downloadVideo(DataItemEntity _dataItem, String _storagePath) {

        List<BasicNameValuePair> downloadLinks = new ArrayList<>();

        FileManager.createPathIfNotExist(_storagePath);

        // Only the first action's link is used; an item without actions throws here and fails the
        // task.
        BasicNameValuePair videoPair = new BasicNameValuePair(" http://media.example/" +
                _dataItem.getActions().get(0).getFullLink(),
                (_storagePath + "/" + FileManager.getFileName(_dataItem, 0)));
        downloadLinks.add(videoPair);

        return downloadLinks;
    }

    /**
     * Retrieves the {@link List} collection of download source URL and destination path pairs for the given {@link
     * DataItemEntity} data item. The collection is computed for a particular gallery data item.
     *
     * @param _dataItem the given {@link DataItemEntity data item} instance.
     * @param _storagePath the local file storage path string.
     * @return the {@link List} collection of download source URL and destination path pairs for the given {@link
     * DataItemEntity} data item.
     */
    private List<BasicNameValuePair> downloadGallery(DataItemEntity _dataItem, String _storagePath) {
        List<BasicNameValuePair> downloadLinks = new ArrayList<>();
        // Photos are taken only from the first action, and each is named by
        // FileManager.getFileName using its index.
        for (int i = 0; i < _dataItem.getActions().get(0).getPhotos().size(); i++) {
            PhotoEntity currentPhoto = _dataItem.getActions().get(0).getPhotos().get(i);
            FileManager.createPathIfNotExist(_storagePath);
            BasicNameValuePair photoPair = new BasicNameValuePair(" http://media.example/Resources/gallery/" +
                    currentPhoto.getGdId() + "/" + currentPhoto.getGfId() + "." + currentPhoto.getType(),
                    (_storagePath + "/" + FileManager.getFileName(_dataItem, i)));
            downloadLinks.add(photoPair);
        }

        return downloadLinks;
    }

    /**
     * Retrieves the {@link List} collection of download source URL and destination path pairs for the given {@link
     * DataItemEntity} data item. The collection is computed for a particular issue data item.
     *
     * @param _dataItem the given {@link DataItemEntity data item} instance.
     * @param _storagePath the local file storage path string.
     * @return the {@link List} collection of download source URL and destination path pairs for the given {@link
     * DataItemEntity} data item.
     */
    private List<BasicNameValuePair> downloadIssues(DataItemEntity _dataItem, String _storagePath) {
        List<BasicNameValuePair> downloadLinks = new ArrayList<>();
        for (int i = 0; i < _dataItem.getPages().size(); i++) {

            FileManager.createPathIfNotExist(_storagePath);
            // The source is the page thumbnail but it is stored under the bare page id, e.g. page
            // 12 becomes "12.jpg".
            BasicNameValuePair photoPair = new BasicNameValuePair(" http://media.example/Resources/pages/" +
                    _dataItem.getId() + "/THUMBS/thumb_" + _dataItem.getPages().get(i).getPageId() + ".jpg",
                    (_storagePath + "/" + _dataItem.getPages().get(i).getPageId() + ".jpg"));
            downloadLinks.add(photoPair);
        }

        return downloadLinks;
    }

    /**
     * Retrieves the {@link List} collection of download source URL and destination path pairs for the given {@link
     * DataItemEntity} data item. The collection is computed for a particular issue data item and contains the source data
     * for all the attachments for that issue.
     *
     * @param _dataItem the given {@link DataItemEntity data item} instance.
     * @param _storagePath the local file storage path string.
     * @return the {@link List} collection of download source URL and destination path pairs for the given {@link
     * DataItemEntity} data item.
     */
    private List<BasicNameValuePair> downloadIssueAttachments(DataItemEntity _dataItem, String _storagePath) {
        List<BasicNameValuePair> downloadLinks = new ArrayList<>();
        List<ActionEntity> listOfActions = _dataItem.getActions();

        for (int i = 0; i < listOfActions.size(); i++) {
            // Actions already flagged as downloaded contribute no links.
            if (!listOfActions.get(i).getDownloaded()) {
                getActionUrls(downloadLinks, listOfActions.get(i), _storagePath);
            }
        }

        BasicNameValuePair pdfPair = new BasicNameValuePair(" http://media.example/Resources/pages/" +
                _dataItem.getId() + "/" + _dataItem.getId() + ".pdf", (_storagePath + "/" + _dataItem.getId() + ".pdf"));
        downloadLinks.add(pdfPair);

        return downloadLinks;
    }

    /**
     * Method which takes the given {@link ActionEntity} instance for which an array of source download links is calculated
     * and added to the given {@link List} collection.
     *
     * @param _downloadList collection of download links, to which the newly created source links should be added.
     * @param _actionEntity the given data item action entity instance.
     * @param _storagePath the local file storage path string.
     */
    private void getActionUrls(List<BasicNameValuePair> _downloadList, ActionEntity _actionEntity, String _storagePath) {
        switch (_actionEntity.getActionTypeId()) {
            case ActionEntity.ACTION_TYPE_VIDEO:
                String fullLink = _actionEntity.getFullLink();
                int separatorIndex = fullLink.lastIndexOf("/");
                String fileName = "";
                // With no "/" after index 0 the name stays empty and the destination is the
                // storage folder itself, which cannot be opened as a file.
                if (separatorIndex > 0) {
                    fileName = fullLink.substring(separatorIndex + 1, fullLink.length());
                }
                BasicNameValuePair downloadFile = new BasicNameValuePair(" http://media.example/" + fullLink,
                        (_storagePath + "/" + fileName));
                _downloadList.add(downloadFile);
                break;
            case ActionEntity.ACTION_TYPE_GALLERY:
                for (int i = 0; i < _actionEntity.getPhotos().size(); i++) {
                    PhotoEntity currentPhoto = _actionEntity.getPhotos().get(i);
                    FileManager.createPathIfNotExist(_storagePath);
                    BasicNameValuePair photoPair = new BasicNameValuePair(" http://media.example/Resources/gallery/" +
                            currentPhoto.getGdId() + "/" + currentPhoto.getGfId() + "." + currentPhoto.getType(),
                            (_storagePath + "/" + currentPhoto.getGdId() + "_" + currentPhoto.getGfId() + "." + currentPhoto.getType()));
                    _downloadList.add(photoPair);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Downloads the given source link, specified in a {@link BasicNameValuePair} instance, to the given destination path,
     * publishing the download progress.
     *
     * @param _url the given source file link, together with the corresponding local file path, where it should be stored.
     * @param _mainProgress the main progress value.
     * @param _elementProgress the single element progress value.
     * @param _elementCount the total count of downloading tasks.
     */
    private void downloadContent(BasicNameValuePair _url, float _mainProgress, float _elementProgress, int _elementCount) {
        InputStream input = null;
        OutputStream output = null;
        URL url;
        URLConnection connection;

        try {
            url = new URL(_url.getName());
            connection = url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.connect();
            // getContentLength returns -1 when the length is unknown, which makes the computed
            // progress negative, so it is never published.
            float lengthOfFile = connection.getContentLength();
            // The file is read over the same connection, so the timeouts set above apply to it.
            input = new BufferedInputStream(connection.getInputStream(), 8192 * 10);

            // Checked again per file because attachment names come straight from action links.
            if (!isInsideStorage(_url.getValue())) {
                input.close();
                throw new IOException("Destination outside of storage folder: " + _url.getValue());
            }
            output = new FileOutputStream(_url.getValue());

            byte data[] = new byte[8192];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                int currentProgress = (int)((total * _elementProgress) / (_elementCount) / lengthOfFile + _mainProgress);
                if (mLastUpdatedProgress < currentProgress) {
                    mLastUpdatedProgress = currentProgress;
                    publishProgress(currentProgress);
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            // Per-file failures are only logged and the loop moves on, so the task can still
            // report success with files missing.
            Logcat.e(TAG, "Download failed", e);
            // A partly written file is deleted, so that the next download fetches it again
            // instead of skipping it as existing.
            if (null != output) {
                new File(_url.getValue()).delete();
            }
        } finally {
            // A failure skips the closes above; closing a stream a second time does nothing.
            try {
                if (null != output) {
                    output.close();
                }
                if (null != input) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private boolean isInsideStorage(String _path) {
        try {
            String base = new File(mExternalFilesDirPath, "UNIQUE").getCanonicalPath();
            String target = new File(_path).getCanonicalPath();
            // Both paths are canonicalised first so ".." and symlinks cannot escape, and the
            // separator suffix stops a sibling such as "UNIQUE2" from matching.
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDownloadStarted() {
        if (null != mCallback) {
            mCallback.onDownloadStarted();
        }
    }

    @Override
    public void onDownloadFinished(DataItemEntity _entity) {
        // The entity is persisted before listeners are told the download has finished.
        DBManager.getInstance().updateDataItems(_entity);
        if (null != mCallback) {
            mCallback.onDownloadFinished(_entity);
        }
    }

    @Override
    public void onDownloadProgress(int _progress) {
        if (null != mCallback) {
            mCallback.onDownloadProgress(_progress);
        }
    }

    @Override
    public void onDownloadFailed() {
        if (null != mCallback) {
            mCallback.onDownloadFailed();
        }
    }

}

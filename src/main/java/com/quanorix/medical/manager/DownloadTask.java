/*
 * Downloads every file of one data item on a loader's background thread and reports start,
 * progress, failure and completion to a DownloadProcessListener. loadInBackground first takes the
 * page or media pairs from getDownloadUrls, then the attachment pairs from getAttachmentUrls, and
 * fetches each missing destination file with downloadContent, skipping any file already on disk.
 * Each pair holds a source URL as its name and a local destination path as its value. Progress
 * covers 0 to 30 across the first list and 30 to 100 across the attachments. Every destination
 * lies under a "UNIQUE" folder in the external files directory, at a path built from the item's
 * name and its ancestors' names, and isInsideStorage refuses any that resolve elsewhere.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.model.DataItem;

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
 * The loader result is the same mIssue instance given to the constructor, or null when collecting
 * or iterating the lists throws.
 */
public final class DownloadTask extends AsyncTaskLoader<DataItemEntity> {

    /**
     * The item whose files are fetched; it is also the object handed to onDownloadFinished and
     * returned.
     */
    private DataItemEntity mIssue;
    /**
     * Receives progress, failure and finish callbacks; each of those calls is skipped when the
     * listener is null.
     */
    private DownloadProcessListener mDownloadListener;
    /**
     * Used to read the external files directory afresh for every storage path and in
     * isInsideStorage.
     */
    private Context mContext;

    public DownloadTask(Context context, DownloadProcessListener listener, DataItemEntity _issue) {
        super(context);
        this.mContext = context;
        this.mDownloadListener = listener;
        this.mIssue = _issue;
    }

    /**
     * Returns null when the item or an ancestor cannot be resolved or the path leaves storage;
     * loadInBackground then throws on size(), and its catch reports the failure.
     */
    private List<BasicNameValuePair> getDownloadUrls(DataItemEntity _dataItem) {
        String fullPath = getFullPath("", _dataItem);
        File storagePath;

        if (fullPath == null) {
            return null;
        }

        // For an item "Jan" whose root parent is "Cardio", this gives <external files
        // dir>/UNIQUE/Cardio/Jan.
        String fPath = mContext.getExternalFilesDir(null).getPath() + "/UNIQUE" + fullPath;
        // A name such as ".." could resolve above the UNIQUE folder; such paths make this method
        // return null.
        if (!isInsideStorage(fPath)) {
            return null;
        }
        // create issue path if not exists
        storagePath = new File(fPath);
        // The folder must exist before FileOutputStream can create files in it.
        if (!storagePath.exists()) {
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
        // Unknown types give an empty list, so the 0 to 30 band publishes nothing.
        return new ArrayList<>();
    }

    /**
     * Uses the same path rules as getDownloadUrls, but attachments are gathered for every item
     * type, not only issues.
     */
    private List<BasicNameValuePair> getAttachmentUrls(DataItemEntity _dataItem) {
        String fullPath = getFullPath("", _dataItem);
        File storagePath;

        if (fullPath == null) {
            return null;
        }

        String fPath = mContext.getExternalFilesDir(null).getPath() + "/UNIQUE" + fullPath;
        if (!isInsideStorage(fPath)) {
            return null;
        }
        // create issue path if not exists
        storagePath = new File(fPath);
        if (!storagePath.exists()) {
            storagePath.mkdirs();
        }

        return downloadIssueAttachments(_dataItem, fPath);
    }

    /**
     * Prepends each name while walking up the parents. For "Jan" under root "Cardio": the call
     * with "" recurses with "/Jan", and Cardio has parentId 0, so the result is "/Cardio/Jan". A
     * parent lookup that yields null makes the result null.
     */
    private String getFullPath(String path, DataItemEntity _dataItem) {
        if (_dataItem == null) {
            return null;
        }

        if (_dataItem.getParentId() == 0) {
            return "/" + _dataItem.getName() + path;
        }
        return getFullPath("/" + _dataItem.getName() + path,
                DBManager.getInstance().getItemById(_dataItem.getParentId()));
    }

    /**
     * A single pair built from the first action's link; an empty action list makes get(0) throw,
     * which loadInBackground turns into a failure.
     */
    private List<BasicNameValuePair> downloadVideo(DataItemEntity _dataItem, String _storagePath) {

        List<BasicNameValuePair> downloadLinks = new ArrayList<BasicNameValuePair>();

        FileManager.createPathIfNotExist(_storagePath);

        BasicNameValuePair videoPair = new BasicNameValuePair(
                " http://media.example/" +
                        _dataItem.getActions().get(0).getFullLink(),
                (_storagePath + "/" + FileManager.getFileName(_dataItem, 0)));
        downloadLinks.add(videoPair);

        return downloadLinks;
    }

    /**
     * One pair per photo of the first action; local names come from FileManager.getFileName by
     * photo index.
     */
    private List<BasicNameValuePair> downloadGallery(DataItemEntity _dataItem, String _storagePath) {
        List<BasicNameValuePair> downloadLinks = new ArrayList<>();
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
     * One thumbnail per page, stored under the page id, so a file already present for that id is
     * skipped later.
     */
    private List<BasicNameValuePair> downloadIssues(DataItemEntity _dataItem, String _storagePath) {
        List<BasicNameValuePair> downloadLinks = new ArrayList<>();
        for (int i = 0; i < _dataItem.getPages().size(); i++) {

            FileManager.createPathIfNotExist(_storagePath);
            BasicNameValuePair photoPair = new BasicNameValuePair(" http://media.example/Resources/pages/" +
                    _dataItem.getId() + "/THUMBS/thumb_" + _dataItem.getPages().get(i).getPageId() + ".jpg",
                    (_storagePath + "/" + _dataItem.getPages().get(i).getPageId() + ".jpg"));
            downloadLinks.add(photoPair);
        }

        return downloadLinks;
    }

    /**
     * Actions already marked downloaded add nothing, and the PDF pair is always appended last, so
     * the list is never empty.
     */
    private List<BasicNameValuePair> downloadIssueAttachments(DataItemEntity _dataItem, String _storagePath) {
        List<BasicNameValuePair> downloadLinks = new ArrayList<BasicNameValuePair>();
        List<ActionEntity> listOfActions = _dataItem.getActions();

        for (int i = 0; i < listOfActions.size(); i++) {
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
     * Appends the pairs for one action to the shared list; action types other than the two cases
     * append nothing.
     */
    private void getActionUrls(List<BasicNameValuePair> _downloadList, ActionEntity _actionEntity, String _storagePath) {
        switch (_actionEntity.getActionTypeId()) {
            case ActionEntity.ACTION_TYPE_VIDEO:
                String fullLink = _actionEntity.getFullLink();
                int separatorIndex = fullLink.lastIndexOf("/");
                String fileName = "";
                if (separatorIndex > 0) {
                    fileName = fullLink.substring(separatorIndex + 1, fullLink.length());
                }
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
     * Progress is total/length of this file times its share (_elementProgress / _elementCount)
     * plus _mainProgress, the start of its share. For the second of three pages (main 10, share
     * 30/3) half-way through, 0.5 * 10 + 10 = 15.
     */
    private void downloadContent(BasicNameValuePair _url, float _mainProgress, float _elementProgress, int _elementCount) {
        InputStream input = null;
        OutputStream output = null;
        URL url;
        URLConnection connection;

        try {
            url = new URL(_url.getName());
            connection = url.openConnection();
            // Connecting may wait 10 s, and each read may wait 20 s, before an exception ends this
            // file.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.connect();
            float lengthOfFile = connection.getContentLength();
            input = new BufferedInputStream(connection.getInputStream(), 8192 * 10);

            // Checked before the output file is opened, so nothing is written outside UNIQUE; the
            // already opened input is closed before throwing.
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
                publishProgress((total * _elementProgress) / (_elementCount) / lengthOfFile + _mainProgress);
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            // The exception is not rethrown, so loadInBackground moves on to the next file after
            // this notice.
            if (null != mDownloadListener) {
                mDownloadListener.onDownloadFailed();
            }
            // A partly written file is deleted, so that a later load fetches it again instead of
            // skipping it as existing.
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

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Requiring the separator
     * after base means a sibling such as "UNIQUE2/x" does not count as inside.
     */
    private boolean isInsideStorage(String _path) {
        try {
            String base = new File(mContext.getExternalFilesDir(null).getPath(), "UNIQUE").getCanonicalPath();
            String target = new File(_path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Truncates to an int and calls the listener directly, so it runs on the loader's background
     * thread.
     */
    private void publishProgress(float progress) {
        if (null != mDownloadListener) {
            mDownloadListener.onDownloadProgress((int) progress);
        }
    }

    /**
     * Runs on the thread that forces the load, before loadInBackground, and announces the start.
     */
    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        mDownloadListener.onDownloadStarted();
    }

    /**
     * Both lists are traversed in order, so attachment progress always starts at 30.
     */
    @Override
    public DataItemEntity loadInBackground() {
        try {
            float elementPercentage = 30.0F;
            float attachmentPercentage = 70.0F;
            int i;
            List<BasicNameValuePair> downloadUrls = getDownloadUrls(mIssue);
            for (i = 0; i < downloadUrls.size(); i++) {
                BasicNameValuePair nameValuePair = downloadUrls.get(i);
                if (FileManager.isFileExist(nameValuePair.getValue())) {
                    // An existing file reports the end of its share, e.g. 20 for the second of
                    // three files.
                    publishProgress(elementPercentage / downloadUrls.size() * (i + 1));
                } else {
                    // The first file starts at 0; file i starts at i times its share, e.g. 10 for
                    // i = 1 of three.
                    downloadContent(nameValuePair, i == 0 ?
                            0.0f : (elementPercentage / downloadUrls.size()) * i,
                            elementPercentage, downloadUrls.size());
                }
            }
            List<BasicNameValuePair> downloadAttachments = getAttachmentUrls(mIssue);
            for (i = 0; i < downloadAttachments.size(); i++) {
                BasicNameValuePair nameValuePair = downloadAttachments.get(i);
                if (FileManager.isFileExist(nameValuePair.getValue())) {
                    // The end of its share of the 30..100 band, e.g. 65 for the first of two.
                    publishProgress(elementPercentage + attachmentPercentage / downloadAttachments.size() * (i + 1));
                } else {
                    // Attachment shares are offset by the 30 points of the first phase, e.g. 65
                    // for the second of two.
                    downloadContent(nameValuePair, (i == 0 ? 0.0F : (attachmentPercentage / downloadAttachments.size() * i))
                            + elementPercentage, attachmentPercentage, downloadAttachments.size());
                }
            }
        } catch (Exception e) {
            // Failure here means a list could not be built or an entry threw; null tells the
            // loader that no item was produced.
            if (null != mDownloadListener) {
                mDownloadListener.onDownloadFailed();
            }
            return null;
        }
        // Reached only when no exception escaped both loops, so 100 and the finish notice come
        // last.
        publishProgress(100.0F);
        if (null != mDownloadListener) {
            mDownloadListener.onDownloadFinished(mIssue);
        }
        return mIssue;
    }
}

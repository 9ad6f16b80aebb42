package com.quanorix.medical.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.util.Navigator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that map data items to folders and files under the storage path returned by
 * Navigator, named by item type and link.
 */
public final class FileManager {
    /**
     * check directory for exist, if not then create it
     * @param _path - full path to the directory
     */
    public static void createPathIfNotExist (String _path){
        // An existing path is left untouched; the result of mkdirs is ignored, so a failure to
        // create the folder is silent.
        File pathFile = new File(_path);
        if(!pathFile.exists()){
            pathFile.mkdirs();
        }
    }

    /**
     * check if file exist on disk
     */
    public static boolean isFileExist(Context _context, DataItemEntity _dataItem) {
        // Type 0 is an issue, 2 a video, 3 a gallery; any other type counts as not present on
        // disk.
        switch (_dataItem.getType()) {
            case DataItem.ITEM_TYPE_ISSUE:
                return isIssueExist(_context, _dataItem);
            case DataItem.ITEM_TYPE_VIDEO:
                return isVideoExist(_context, _dataItem);
            case DataItem.ITEM_TYPE_GALLERY:
                return isGalleryExist(_context, _dataItem);
            default:
                return false;
        }
    }

    /**
     * get file path from DataItemEntity
     * @param _context - context of activity where command was called
     * @param _dataItem - DataItemEntity
     *
     * @return path to file
     */
    public static String getFilePath(Context _context, DataItemEntity _dataItem){
        // Issues and galleries resolve to their folder, videos to the file inside the folder, e.g.
        // storage + "/Name/clip.mp4".
        return Navigator.getStoragePath(_context) + "/" + _dataItem.getName() +
                (_dataItem.getType() == DataItem.ITEM_TYPE_VIDEO ? "/" + getVideoFileName(_dataItem) : "");
    }

    /**
     * rename existing file by new name
     * @param _filePath - current path to file
     * @param _newName - new file name
     *
     * @return true if renaming was done, false - failed
     */
    public static boolean renameFile(String _filePath, String _newName){
        // Keeps everything up to the last slash and swaps only the last segment, so a path with no
        // slash makes lastIndexOf return -1 and substring throws.
        String newFilePath = _filePath.substring(0, _filePath.lastIndexOf("/")) + "/" + _newName;
        return (new File(_filePath)).renameTo(new File(newFilePath));
    }

    /**
     * check if specific file exist on disk
     * @param _filePath - full path to file
     * @return true if file exist, false - is not
     */
    public static boolean isFileExist(String _filePath) {
        File checkingFile = new File(_filePath);
        return checkingFile.exists();
    }

    /**
     * check if video exist in app storage
     * @param _context
     * @param _dataItem - catalog to search video file
     * @return true if file is exist, else - not
     */
    private static boolean isVideoExist(Context _context, DataItemEntity _dataItem) {
        // Needs the item to have at least one action, since the name comes from the first action's
        // link.
        File checkingFile = new File(Navigator.getStoragePath(_context) + "/" + _dataItem.getName() + "/"
                                             + getVideoFileName(_dataItem));
        return checkingFile.exists();
    }

    /**
     * check if gallery images exist in app storage
     * @param _context
     * @param _dataItem - issue or gallery to search photo files
     * @return true if file is exist, else - not
     */
    private static boolean isGalleryExist(Context _context, DataItemEntity _dataItem) {
        // Only the folder is checked, not the photo files inside it, so an empty folder still
        // counts as present.
        File checkingFile = new File(Navigator.getStoragePath(_context) + "/" + _dataItem.getName());
        return checkingFile.exists();
    }

    /**
     * check if issues images exist in app storage
     * @param _context
     * @param _dataItem - issue or gallery to search photo files
     * @return true if file is exist, else - not
     */
    private static boolean isIssueExist(Context _context, DataItemEntity _dataItem) {
        File checkingFile = new File(Navigator.getStoragePath(_context) + "/" + _dataItem.getName());
        return checkingFile.exists();
    }

    /**
     * get file names by data item type
     * @param _dataItem - parent data item
     * @param _index - file index in list
     * @return file name
     */
    public static String getFileName(DataItemEntity _dataItem, int _index) {
        // The index selects a page for issues and a photo of the first action for galleries; it is
        // ignored for videos.
        switch (_dataItem.getType()) {
            case DataItem.ITEM_TYPE_ISSUE:
                return getIssueFileName(_dataItem.getPages().get(_index));
            case DataItem.ITEM_TYPE_VIDEO:
                return getVideoFileName(_dataItem);
            case DataItem.ITEM_TYPE_GALLERY:
                return getGalleryFileName(_dataItem.getActions().get(0).getPhotos().get(_index));
            default:
                return "";
        }
    }

    /**
     * get video file name by link
     * @param _dataItem - parent video dataitem item
     * @return video file name
     */
    private static String getVideoFileName(DataItemEntity _dataItem) {
        // Takes the last path segment, e.g. ".../media/clip.mp4" gives "clip.mp4"; a link with no
        // slash, or with its only slash at index 0, gives "".
        String videoLink = _dataItem.getActions().get(0).getFullLink();
        int separatorIndex = videoLink.lastIndexOf("/");
        return separatorIndex > 0
                       ? videoLink.substring(separatorIndex + 1,
                                             videoLink.length())
                       : "";
    }

    /**
     * get video file name by link
     * @param _action - video action item
     * @return video file name
     */
    public static String getVideoFileName(ActionEntity _action) {
        String videoLink = _action.getFullLink();
        int separatorIndex = videoLink.lastIndexOf("/");
        return separatorIndex > 0
                       ? videoLink.substring(separatorIndex + 1,
                                             videoLink.length())
                       : "";
    }

    /**
     * get issue file names by image link
     * @param _page - page item to get image name
     * @return issue page file name
     */
    private static String getIssueFileName(PageEntity _page) {
        // Same last-segment rule as the video names: "img/p1.jpg" gives "p1.jpg", a link with no
        // slash gives "".
        String issueLink = _page.getImage();
        int separatorIndex = issueLink.lastIndexOf("/");
        return separatorIndex > 0 ? issueLink.substring(separatorIndex + 1, issueLink.length()) : "";
    }

    /**
     * get gallery photo file name
     * @param _photoItem - PhotoEntity item
     * @return photo file name
     */
    private static String getGalleryFileName(PhotoEntity _photoItem) {
        // The name is built from the photo fields, not from a link, e.g. ids 12 and 7 with type
        // "jpg" give "12_7.jpg".
        return _photoItem.getGdId() + "_" + _photoItem.getGfId() + "." + _photoItem.getType();
    }


    /**
     * get local files list by DataItem catalog
     *
     * @param _context - parent context
     * @param _dataItemName - data item catalog name
     *
     * @return list of local files
     */
    public static List<String> getListOfFiles(Context _context, String _dataItemName) {
        List<String> listOfFiles = new ArrayList<>();
        String folderPath = Navigator.getStoragePath(_context) + "/" + _dataItemName;
        File currentCatalog = new File(folderPath);
        // File.list returns null when the folder is missing or unreadable, which gives an empty
        // list.
        String[] listItems = currentCatalog.list();
        if (listItems != null) {
            for (String listItem : listItems) {
                listOfFiles.add(folderPath + "/" + listItem);
            }
        }

        return listOfFiles;
    }

    public static File saveBitmapAsFile(Context ctx,Bitmap bitmap , String fileName){

        // Images go to a "UNIQUE" folder under the app's external files directory, which
        // deleteFile also clears per item.
        File uniqueDir = new File(ctx.getExternalFilesDir(null).getPath()+ "/UNIQUE");
        if(!uniqueDir.exists()) {
            uniqueDir.mkdirs();
        }
        return convertBitmapToFile(uniqueDir,bitmap,fileName);

    }

    public static File convertBitmapToFile (File path, Bitmap bitmap , String name) {

        File f = new File(path, name);

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG,0,bos);
            byte[] bitmapdata = bos.toByteArray();
            // The stream is opened before createNewFile, so the file already exists when that call
            // runs and it returns false.
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bitmapdata);
                f.createNewFile();
                fos.flush();
            } finally {
                fos.close();
            }

        } catch(IOException e) {
            // The bitmap was not saved, so no file is returned.
            return null;
        }
        return f;
    }

    /**
     * get issue files list by issue catalog, skipping pdf files
     *
     * @param _path - path to catalog
     *
     * @return list of local files
     */
    public static List<String> getFilesOfFolder(String _path) {
        List<String> listOfFiles = new ArrayList<>();
        File currentCatalog = new File(_path);
        // Throws NullPointerException when the path is not a readable directory, because list
        // returns null.
        for (String listItem : currentCatalog.list()) {
            if(!listItem.endsWith(".pdf")) {
                listOfFiles.add(_path + "/" + listItem);
            }
        }

        return listOfFiles;
    }

    public static void deleteFile(Context context, DataItemEntity _dataItem){
        File file = new File(context.getExternalFilesDir(null).getPath(),
                "UNIQUE/"+_dataItem.getName());
        // Only a directory named after the item is removed; a plain file with that name is left in
        // place.
        if(file.isDirectory()){
            delete(file);
        }
    }

    /**
     * Depth first: children are removed before their parent, since File.delete fails on a
     * directory that is not empty.
     */
    private static void delete(File f) {
        if(f.isDirectory()){
            for(File c: f.listFiles()){
                delete(c);
            }
        }
        f.delete();
    }


}

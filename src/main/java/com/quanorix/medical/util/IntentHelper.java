package com.quanorix.medical.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.pdf.MuPDFActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Class helper, which contains intent construction methods
 * according to user's item click
 */
public class IntentHelper {

    private static final String TAG = IntentHelper.class.getName();

    /**
     * Maps an item's type to the intent that opens it: 0 is a pdf catalog, 2 a video, 3 a gallery.
     * Any other type gives null, so callers must check before starting it.
     */
    public static Intent CreateIntent(final Context context, final DataItemEntity dataItem) {
        Intent intent;

        switch (dataItem.getType()) {
            case DataItem.ITEM_TYPE_ISSUE:
                final int catalogId = dataItem.getId();
                // the result of the log request is ignored
                Callback<JsonElement> responseCallback = new Callback<JsonElement>()
                {
                    @Override
                    public void success(JsonElement jsonElement, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                };

                // The log request is sent before the intent is built and does not wait for its
                // result, so opening the catalog never depends on the request succeeding.
                ApiServiceManager.sendLog(catalogId, QuanorixHelper.getAndroidId(context), responseCallback);
                intent = IntentHelper.CreateViewPagerCatalogIntent(context, dataItem);
                break;
            case DataItem.ITEM_TYPE_GALLERY:
                intent = IntentHelper.CreateGalleryIntent(context, dataItem);
                break;
            case DataItem.ITEM_TYPE_VIDEO:
                intent = IntentHelper.CreateVideoIntent(context, dataItem);
                break;
            default:
                intent = null;
                break;
        }

        return intent;
    }

    /**
     * Creates intent to open video player activity
     * for the clicked video item
     * @param context App context
     * @param videoItem item, represents clicked video item
     * @return video player activity intent
     */
    private static Intent CreateVideoIntent(final Context context, final DataItemEntity videoItem) {
        // The path is built from the video item itself, as DownloadAsyncTask stores the file in the
        // item's own folder. A missing parent further up returns null, and the concatenation below
        // then gives "null" in the path rather than failing.
        String path = IntentHelper.getFullPath("", videoItem);
        // Video paths are rebuilt from the database hierarchy, unlike catalogs, which take the
        // folder from the navigation stack.
        String fullPath = context.getExternalFilesDir(null).getPath() + "/UNIQUE" + path;
        Logcat.i(TAG, "Full video path: " + fullPath);

        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
        videoIntent.putExtra("video_url", fullPath + "/" + FileManager.getFileName(videoItem, 0));
        return videoIntent;
    }

    /**
     * Creates intent to open pdf viewer activity
     * for the clicked pdf item
     * @param context App context
     * @param catalogItem item, represents clicked pdf item
     * @return pdf viewer activity intent
     */
    private static Intent CreateViewPagerCatalogIntent(final Context context, final DataItemEntity catalogItem) {
        // The pdf is expected under the current navigation folder, in a subfolder named after the
        // item, as "<id>.pdf"; with id 12 and name "Cardio" that ends in "/Cardio/12.pdf".
        Uri uri = Uri.parse(Navigator.getStoragePath(context) + '/'
                            + catalogItem.getName() + '/'
                            + catalogItem.getId() + ".pdf");

        Logcat.i("CreateViewPagerCatalogIntent:", uri.toString());

        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.putExtra("data_item_id", catalogItem.getId());
        intent.setData(uri);

        return intent;
    }

    /**
     * Creates intent to open gallery activity
     * for the clicked gallery item
     * @param context App context
     * @param galleryItem item, represents clicked gallery item
     * @return gallery activity intent
     */
    private static Intent CreateGalleryIntent(final Context context, final DataItemEntity galleryItem) {
        Intent galleryIntent = new Intent(context, GalleryActivity.class);
        galleryIntent.putExtra("data_item_id", galleryItem.getId());
        return galleryIntent;
    }

    /**
     * Walks up the parents, prepending each name, until it reaches an item whose parent id is 0.
     * For folders A, then B, then C (C deepest), it gives "/A/B/C". A missing parent anywhere
     * makes the whole result null.
     */
    private static String getFullPath(String path, DataItemEntity parentItem) {

        if (parentItem == null) {
            return null;
        } else if(parentItem.getParentId() == 0) {
            return "/" + parentItem.getName() + path;
        } else {
            path = "/" + parentItem.getName() + path;
            return IntentHelper.getFullPath(
                                        path,
                                        DBManager.getInstance().getItemById(parentItem.getParentId())
                                        );
        }
    }
}

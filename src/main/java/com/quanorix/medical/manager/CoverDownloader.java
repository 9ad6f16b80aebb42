/*
 * Downloads, on a background thread, the cover image of each JSON item that is not yet stored in a
 * covers folder under the app's external files directory. The constructor fixes that folder.
 * onPreExecute creates it before the loop runs. doInBackground checks each item's "img" name on
 * disk and passes only the missing ones to downloadCoverImage. Each file is fetched from the base
 * URL plus the item's "id" and "img", and its name is first resolved so the file stays inside the
 * folder.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanorix.medical.util.Logcat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class CoverDownloader extends AsyncTask<Void, String, Void>
{

    private static final String TAG = CoverDownloader.class.getName();
    private static String DESTINATION_PATH;
    private static final String BASE_DOWNLOAD_URL = "http://covers.example/Resources/trees/issues/";

    private JsonArray mDataItems;

    public CoverDownloader(Context _context, JsonArray _dataItems)
    {
        File filesDir = _context.getExternalFilesDir(null);
        // The destination is static, so every new instance overwrites it for all instances;
        // getExternalFilesDir returns null when external storage is unavailable, and then no
        // cover is downloaded.
        DESTINATION_PATH = filesDir == null ? null : filesDir.getPath() + "/UNIQUE/covers/";
        mDataItems = filesDir == null ? new JsonArray() : _dataItems;
    }

    @Override
    public void onPreExecute()
    {
        if (DESTINATION_PATH == null)
            return;
        File storagePath = new File(DESTINATION_PATH);
        if (!storagePath.exists())
            storagePath.mkdirs();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        for (JsonElement item : mDataItems)
        {
            // The check uses the plainly joined path, so a cover already on disk is neither
            // fetched again nor overwritten.
            if (!FileManager.isFileExist(DESTINATION_PATH + ((JsonObject)item).get("img").getAsString()))
                downloadCoverImage(item.getAsJsonObject());
        }
        return null;
    }

    private void downloadCoverImage(JsonObject _dataItem)
    {
        File targetFile = null;
        InputStream input = null;
        OutputStream output = null;
        try
        {
            String itemId = _dataItem.get("id").getAsString();
            String itemImage = _dataItem.get("img").getAsString();
            // The name is resolved before the connection opens, so a rejected name fails without
            // any network request; with output still null, the catch block then deletes nothing.
            targetFile = resolveInDestination(itemImage);
            // For id 42 and image a.jpg, the request goes to the base URL followed by 42/a.jpg.
            final URL url = new URL(BASE_DOWNLOAD_URL + itemId + "/" + itemImage);
            URLConnection connection = url.openConnection();
            connection.connect();
            // The image is read over the connection opened above.
            input = new BufferedInputStream(connection.getInputStream(), 81920);
            output = new FileOutputStream(targetFile);

            byte buff[] = new byte[1024 * 8];
            int count = 0;

            // read returns -1 only at the end of the stream; each chunk of up to 8 KB is written
            // with its actual length.
            while ((count = input.read(buff)) != -1)
            {
                output.write(buff, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        }
        catch (Exception e)
        {
            Logcat.e(TAG, "Cover download failed", e);
            // A partly written cover is deleted, so that the next run downloads it again instead
            // of skipping it as existing.
            if (output != null)
                targetFile.delete();
        }
        finally
        {
            // A failure skips the closes above; closing a stream a second time does nothing.
            try
            {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links, and the separator appended to the base
     * stops a sibling folder whose name merely starts with the same letters from passing. For
     * example "../x.jpg" resolves to the parent of the covers folder, fails the prefix test and
     * throws.
     */
    private static File resolveInDestination(String _name) throws IOException
    {
        File base = new File(DESTINATION_PATH).getCanonicalFile();
        File target = new File(base, _name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator))
            throw new IOException("Cover image name outside destination folder: " + _name);
        return target;
    }
}

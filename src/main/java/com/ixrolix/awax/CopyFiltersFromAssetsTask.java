/*
 * Seeds the app's filter list from bundled assets on a background thread. It parses
 * filters/default_filters.json with Gson, copies each listed filter file into the app's private
 * filters folder, marks each filter enabled, sets its type and path, and stores the whole list in
 * LocalStorage. AwaxApp starts it when no filters are stored.
 */
package com.ixrolix.awax;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixrolix.awax.model.FilterModel;
import com.ixrolix.awax.model.FilterUpdateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CopyFiltersFromAssetsTask extends AsyncTask<Void, Void, Void> {

    private final AssetManager assetManager;
    private final File filtersDir;
    private final Object LOCK = new Object();

    public CopyFiltersFromAssetsTask(Context context) {
        assetManager = context.getAssets();
        filtersDir = new File(context.getFilesDir(), "filters");
    }

    @Override
    public Void doInBackground(Void... voids) {
        synchronized (LOCK) {
            try {
                Gson gson = new Gson();
                FilterUpdateModel filters;
                try (InputStreamReader reader = new InputStreamReader(
                        assetManager.open("filters/default_filters.json"))) {
                    filters = gson.fromJson(reader, FilterUpdateModel.class);
                }
                if (!filtersDir.exists() && !filtersDir.mkdir()) {
                    throw new IOException("can`t create dir" + filtersDir.getPath());
                }

                byte[] buf = new byte[10240];

                // A failed open or copy for one filter is logged and the loop moves on; that
                // filter still goes into the saved list, with pathToFile left as parsed if its
                // asset could not be opened.
                for (FilterModel filter : filters.filters) {
                    OutputStream out = null;
                    InputStream in = null;
                    try {
                        filter.enabled = true;
                        // A filter with no description becomes SIMPLE; any other becomes EXT.
                        filter.type = filter.description == null ? FilterModel.Type.SIMPLE : FilterModel.Type.EXT;
                        in = assetManager.open("filters/" + filter.getFileName());
                        File f = new File(filtersDir, filter.getFileName());
                        filter.pathToFile = f.getPath();
                        out = new FileOutputStream(f);
                        // Copies in chunks of the buffer's size until read returns -1; the same
                        // buffer is reused for every filter.
                        int readBytes = in.read(buf);
                        while (readBytes >= 0) {
                            out.write(buf, 0, readBytes);
                            readBytes = in.read(buf);
                        }
                        Log.d("CopyFiltersTask", "success: " + filter);
                    } catch (IOException e) {
                        Log.e("CopyFiltersTask", "" + filter, e);
                    }
                    finally {
                        // An IOException from close escapes the inner catch and ends the whole
                        // loop in the outer handler.
                        if (out != null)
                            out.close();
                        if (in != null)
                            in.close();
                    }
                }

                LocalStorage.setAppFilters(filters.filters);
            } catch (Exception e) {
                // Any failure outside the per-filter copy, such as a missing or malformed JSON
                // asset or a folder that cannot be created, stores null in place of the list.
                LocalStorage.setAppFilters(null);
            }
        }
        return null;
    }
}

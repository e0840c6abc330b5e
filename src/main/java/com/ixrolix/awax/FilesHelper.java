package com.ixrolix.awax;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the backup files from a folder the user picked, and writes them to Downloads/awax.
 */
public class FilesHelper {

    private static final String TAG = "FilesHelper";
    private static final String BACKUP_DIR = Environment.DIRECTORY_DOWNLOADS + "/awax/";

    private final Context context;

    public FilesHelper(Context context) {
        this.context = context;
    }

    /**
     * Maps each file name in the tree (from OpenDocumentTree) to its document Uri.
     */
    public @NonNull Map<String, Uri> readDir(Uri tree) {
        Map<String, Uri> files = new HashMap<>();
        DocumentFile dir = DocumentFile.fromTreeUri(context, tree);
        if (dir != null) {
            for (DocumentFile file : dir.listFiles()) {
                if (file.getName() != null) {
                    files.put(file.getName(), file.getUri());
                }
            }
        }
        return files;
    }

    /**
     * The whole content as UTF-8, or "" when it can't be read.
     */
    public @NonNull String readFileContent(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int read; in != null && (read = in.read(buf)) != -1; ) {
                out.write(buf, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            Log.e(TAG, "readFileContent: " + uri, e);
            return "";
        }
    }

    public void deleteFile(Uri uri) {
        try {
            DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            Log.e(TAG, "deleteFile: " + uri, e);
        }
    }

    /**
     * Replaces the file of that name in Downloads/awax. Failures are only logged.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    public void writeToFile(String name, String content) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            resolver.delete(downloads, MediaStore.MediaColumns.DISPLAY_NAME + "=? AND "
                    + MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{name, BACKUP_DIR});

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, BACKUP_DIR);
            Uri uri = resolver.insert(downloads, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e(TAG, "writeToFile: " + name, e);
        }
    }
}

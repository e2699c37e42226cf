/*
 * Finds the app's storage folders and does small file jobs. Every folder getter passes through
 * ensureDir, so asking for a path also creates it. All folders sit under getAppDir's root:
 * app-specific external storage, or internal files when that is unavailable. Failures are printed
 * or ignored rather than thrown, so callers must check the files themselves.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders (frames, temp files, saved videos) and small file helpers.
 */
public class StorageUtils {

    /**
     * Creates the app, frame, temp and output folders.
     */
    public static void init(Context context) {
        // Each getter creates its folder as a side effect; the returned paths are not needed here.
        getAppDir(context);
        getFrameDir(context);
        getTempDir(context);
        getOutputDir(context);
    }

    public static String getAppDir(Context context) {
        // getExternalFilesDir(null) returns null when shared storage is unavailable, which is why
        // the code falls back to internal files.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return ensureDir(dir.getAbsolutePath());
    }

    /**
     * Holds only the numbered ".N.jpg" frames of the slideshow.
     */
    public static String getFrameDir(Context context) {
        return ensureDir(getAppDir(context) + "/frames");
    }

    public static String getTempDir(Context context) {
        return ensureDir(getAppDir(context) + "/temp");
    }

    /**
     * Holds the saved videos.
     */
    public static String getOutputDir(Context context) {
        return ensureDir(getAppDir(context) + "/videos");
    }

    /**
     * Returns path unchanged whether or not mkdirs succeeded; mkdirs also creates missing parent
     * folders.
     */
    public static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Copies src to dst, creating dst's folder; a failure is only logged.
     */
    public static void copyFile(String src, String dst) {
        File out = new File(dst);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream os = null;
        try {
            in = new FileInputStream(src);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // close swallows its IOException, so a failure closing in still lets os be closed;
            // both are null-checked for when opening failed.
            close(in);
            close(os);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            // delete's result is ignored, and a missing file is skipped without notice.
            new File(path).delete();
        }
    }

    /**
     * The text after the last dot of name, or "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // For example, "clip.v2.mp4" gives "mp4", ".hidden" gives "hidden", and both "README" and
        // "name." give "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Deletes the files directly inside dir.
     */
    public static void clearDirectory(String dir) {
        // listFiles returns null when dir is missing or is not a folder; that case does nothing.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Subfolders and their contents are left in place.
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    /**
     * The MediaStore file path of a content Uri, or null when the store has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Only the first row is used. A null or empty cursor, or a missing column
            // (getColumnIndexOrThrow throws and the catch below takes it), ends in null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is also released on the early return inside
                // try.
                cursor.close();
            }
        }
        return null;
    }
}

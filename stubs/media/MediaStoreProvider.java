// Stand-in for the device's media store (authority "media"), for runs and tests only; the app
// never registers it. Set MediaStoreProvider.root (default: system property "media.dir") before
// registering it, e.g. Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A read-only media store over the image and audio files found (recursively) in a folder.
 * Answers content://media/external/images/media[/id] and content://media/external/audio/media[/id]
 * with the MediaStore columns, honouring the projection and "col [ASC|DESC], ..." sort orders
 * (selections are not read). Ids start at 1 in path order and stay the same for a file during a run.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * The scanned folder; when null, the system property "media.dir" names it.
     */
    public static File root;

    private static final String[] IMAGE_COLUMNS = {"_id", "_data", "bucket_id",
            "bucket_display_name", "orientation", "date_modified", "_display_name", "title",
            "mime_type", "_size"};
    private static final String[] AUDIO_COLUMNS = {"_id", "_data", "title", "artist", "album",
            "album_id", "duration", "_display_name", "is_music", "date_modified", "mime_type",
            "_size"};
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png");
    private static final List<String> AUDIO_EXT = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg");

    private final Map<String, Long> imageIds = new HashMap<String, Long>();
    private final Map<String, Long> audioIds = new HashMap<String, Long>();
    private final Map<String, Map<String, Object>> probed = new HashMap<String, Map<String, Object>>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"media".equals(segments.get(2))) {
            return null;
        }
        boolean images = "images".equals(segments.get(1));
        if (!images && !"audio".equals(segments.get(1))) {
            return null;
        }
        Long onlyId = null;
        if (segments.size() == 4) {
            try {
                onlyId = Long.valueOf(segments.get(3));
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (segments.size() > 4) {
            return null;
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (File file : scan(images)) {
            Map<String, Object> row = images ? imageRow(file) : audioRow(file);
            if (onlyId == null || onlyId.equals(row.get("_id"))) {
                rows.add(row);
            }
        }
        sort(rows, sortOrder);
        String[] columns = projection != null ? projection : (images ? IMAGE_COLUMNS : AUDIO_COLUMNS);
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = value(row, columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * The image or audio files under the folder, sorted by path, each given an id on first sight.
     */
    private List<File> scan(boolean images) {
        List<File> found = new ArrayList<File>();
        File dir = root != null ? root
                : (System.getProperty("media.dir") != null ? new File(System.getProperty("media.dir")) : null);
        if (dir != null) {
            collect(dir, images ? IMAGE_EXT : AUDIO_EXT, found);
        }
        Collections.sort(found);
        Map<String, Long> ids = images ? imageIds : audioIds;
        for (File file : found) {
            if (!ids.containsKey(file.getAbsolutePath())) {
                ids.put(file.getAbsolutePath(), (long) ids.size() + 1);
            }
        }
        return found;
    }

    private static void collect(File dir, List<String> extensions, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, extensions, out);
            } else if (extensions.contains(extension(file.getName()))) {
                out.add(file);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private Map<String, Object> imageRow(File file) {
        Map<String, Object> row = commonRow(file, imageIds);
        File parent = file.getAbsoluteFile().getParentFile();
        row.put("bucket_id", (long) parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", parent.getName());
        // Always 0 here; the media store reads the rotation from the image's EXIF data.
        row.put("orientation", 0L);
        row.put("mime_type", "png".equals(extension(file.getName())) ? "image/png" : "image/jpeg");
        return row;
    }

    private Map<String, Object> audioRow(File file) {
        Map<String, Object> row = commonRow(file, audioIds);
        File parent = file.getAbsoluteFile().getParentFile();
        row.put("artist", "<unknown>");
        row.put("album", parent.getName());
        // album_id is the parent path's hash masked to non-negative, not an album row id as in the
        // media store.
        row.put("album_id", (long) parent.getAbsolutePath().hashCode() & 0x7fffffffL);
        row.putAll(probe(file));
        // Every file counts as music here; the media store clears is_music for ringtones, alarms
        // and notifications.
        row.put("is_music", 1L);
        // The extension is used as is, so mp3 gives audio/mp3 where the media store reports
        // audio/mpeg.
        row.put("mime_type", "audio/" + extension(file.getName()));
        return row;
    }

    private static Map<String, Object> commonRow(File file, Map<String, Long> ids) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("_id", ids.get(file.getAbsolutePath()));
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("title", baseName(file.getName()));
        row.put("date_modified", file.lastModified() / 1000);
        row.put("_size", file.length());
        return row;
    }

    /**
     * The file's duration in ms and its title and artist tags as ffprobe reads them, cached per
     * path.
     */
    private Map<String, Object> probe(File file) {
        Map<String, Object> tags = probed.get(file.getAbsolutePath());
        if (tags != null) {
            return tags;
        }
        tags = new HashMap<String, Object>();
        tags.put("duration", 0L);
        // Unlike the media store, duration, title and artist come from an ffprobe run; if that
        // fails, duration is 0 and the title stays the file name.
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags=title,artist", "-of", "default=nw=1",
                    file.getAbsolutePath()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] pair = line.replaceFirst("^TAG:", "").split("=", 2);
                if (pair.length == 2 && "duration".equals(pair[0])) {
                    tags.put("duration", Math.round(Double.parseDouble(pair[1].trim()) * 1000));
                } else if (pair.length == 2) {
                    tags.put(pair[0].toLowerCase(Locale.ROOT), pair[1]);
                }
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            tags.put("duration", 0L);
        }
        probed.put(file.getAbsolutePath(), tags);
        return tags;
    }

    private static Object value(Map<String, Object> row, String column) {
        String key = column.trim().toLowerCase(Locale.ROOT);
        int dot = key.lastIndexOf('.');
        // A name the row lacks yields null here, where a media store query fails with no such
        // column.
        return row.get(dot < 0 ? key : key.substring(dot + 1));
    }

    private static int compareValues(Object a, Object b) {
        if (a instanceof Number) {
            try {
                return Double.compare(((Number) a).doubleValue(), Double.parseDouble(b.toString()));
            } catch (NumberFormatException e) {
                // compared as text below
            }
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    /**
     * Sorts by "column [ASC|DESC]" terms separated by commas (COLLATE clauses are ignored).
     */
    private static void sort(List<Map<String, Object>> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        final String[] terms = sortOrder.split(",");
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                for (String term : terms) {
                    String[] words = term.trim().split("\\s+");
                    boolean desc = "DESC".equalsIgnoreCase(words[words.length - 1]);
                    Object va = value(a, words[0]);
                    Object vb = value(b, words[0]);
                    int c;
                    if (va == null || vb == null) {
                        c = va == vb ? 0 : (va == null ? -1 : 1);
                    } else {
                        c = compareValues(va, vb.toString());
                    }
                    if (c != 0) {
                        return desc ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri; the media store returns directory or item MIME types.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates change nothing and report no rows, where the media store
        // writes them.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

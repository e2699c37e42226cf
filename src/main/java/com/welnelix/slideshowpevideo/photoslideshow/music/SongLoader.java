package com.welnelix.slideshowpevideo.photoslideshow.music;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import model.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Reads the device's songs from the media store and hands them to the listener on the main
 * thread.
 */
public class SongLoader {

    private static final String TAG = "SongLoader";

    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DISPLAY_NAME};

    private static final SongLoader instance = new SongLoader();
    private static OnSongsLoadedListener listener;

    /**
     * Receives the loaded songs, on the main thread.
     */
    public interface OnSongsLoadedListener {
        void onSongsLoaded(ArrayList<Song> songs);
    }

    /**
     * Which songs to load; All is every song of the device.
     */
    public enum Category {
        All
    }

    private SongLoader() {
    }

    public static SongLoader getInstance() {
        return instance;
    }

    public static void setListener(OnSongsLoadedListener l) {
        listener = l;
    }

    /**
     * Formats milliseconds as minutes and two-digit seconds: 65000 gives "1:05".
     */
    public static String formatDuration(long ms) {
        long totalSeconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Queries the media store's audio files, sorted by title, and delivers them to the listener
     * (an empty list when there are none or the store cannot be read).
     *
     * @param id       unused for {@link Category#All}
     * @param category which songs to load
     * @param filter   when not empty, keeps only songs whose title contains it, ignoring case
     */
    public void load(Context ctx, long id, Category category, String filter) {
        final ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, null);
            if (cursor != null) {
                int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int dataCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int albumCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int nameCol = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                String needle = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
                while (cursor.moveToNext()) {
                    String title = cursor.getString(titleCol);
                    if (!needle.isEmpty()
                            && (title == null || !title.toLowerCase(Locale.ROOT).contains(needle))) {
                        continue;
                    }
                    songs.add(new Song(cursor.getLong(idCol), title, cursor.getString(artistCol),
                            cursor.getString(dataCol), String.valueOf(cursor.getLong(durationCol)),
                            albumCol >= 0 ? cursor.getLong(albumCol) : 0L,
                            nameCol >= 0 ? cursor.getString(nameCol) : null));
                }
            }
        } catch (RuntimeException e) {
            // No permission or no media store: deliver what was read.
            Log.e(TAG, "load: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(songs, new Comparator<Song>() {
            @Override
            public int compare(Song a, Song b) {
                String ta = a.getTitle() == null ? "" : a.getTitle();
                String tb = b.getTitle() == null ? "" : b.getTitle();
                return ta.compareToIgnoreCase(tb);
            }
        });
        deliver(songs);
    }

    private static void deliver(final ArrayList<Song> songs) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null) {
                listener.onSongsLoaded(songs);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSongsLoaded(songs);
                    }
                }
            });
        }
    }
}

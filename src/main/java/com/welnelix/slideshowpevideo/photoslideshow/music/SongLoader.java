package com.welnelix.slideshowpevideo.photoslideshow.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import model.Song;

import java.util.ArrayList;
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
     * Queries the media store's audio files, sorted by title, and hands them to the listener
     * (an empty list when there are none or the store cannot be read). Called on the main thread.
     *
     * @param id       unused for {@link Category#All}
     * @param category which songs to load
     * @param filter   unused for {@link Category#All}
     */
    public void load(Context ctx, long id, Category category, String filter) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, MediaStore.Audio.Media.TITLE + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(4), String.valueOf(cursor.getLong(3)), cursor.getLong(5),
                        cursor.getString(6)));
            }
        } catch (RuntimeException e) {
            // No permission or no media store: hand on what was read.
            Log.e(TAG, "load: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (listener != null) {
            listener.onSongsLoaded(songs);
        }
    }
}

package com.welnelix.slideshowpevideo.photoslideshow.music;

import android.content.Context;
import android.content.SharedPreferences;

import model.Song;

import java.util.ArrayList;

/**
 * The player's shared playlist state, and its saving into the "music" preferences.
 */
public class MusicLibrary {

    private static final String PREFS = "music";

    public static Song currentSong;
    public static ArrayList<Song> playlist = new ArrayList<>();
    public static ArrayList<Song> shuffledPlaylist = new ArrayList<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Saves the song's id and path; a null song removes them.
     */
    public static void saveCurrentSong(Context context, Song song) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (song == null) {
            editor.remove("current_song_id").remove("current_song_path");
        } else {
            editor.putLong("current_song_id", song.getId())
                    .putString("current_song_path", song.getPath());
        }
        editor.apply();
    }

    public static void saveSequenceId(Context context, int sequenceId) {
        prefs(context).edit().putInt("sequence_id", sequenceId).apply();
    }

    public static void saveGroupId(Context context, int groupId) {
        prefs(context).edit().putInt("group_id", groupId).apply();
    }

    public static void saveCurrentIndex(Context context, int index) {
        prefs(context).edit().putInt("current_index", index).apply();
    }

    public static void saveLastSource(Context context, String source) {
        prefs(context).edit().putString("last_source", source).apply();
    }
}

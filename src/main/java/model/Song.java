/*
 * Describes one song with fields that are fixed once the constructor sets them and are read
 * through getters. It also has two public fields for playback state, which any holder can
 * overwrite at any time. The duration stays a String, so whoever needs a number parses it.
 */
package model;

/**
 * One song of the device's media store: its ids, tags, file and length, plus the playback
 * position MusicPlayer keeps for it.
 */
public class Song {

    private final long id;
    private final String title;
    private final String artist;
    private final String path;
    private final String duration;
    private final long albumId;
    private final String fileName;

    /**
     * Fraction of the duration already played, 0 to 1.
     */
    public float progress;
    /**
     * Time already played.
     */
    public int elapsedTime;

    /**
     * @param duration the length in milliseconds, as a decimal String
     * @param fileName the file's display name, e.g. "song.mp3"
     */
    public Song(long id, String title, String artist, String path, String duration, long albumId,
                String fileName) {
        // Values are stored as given, with no null or format checks. A duration that is not a
        // decimal number fails only when a caller parses it.
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
        this.albumId = albumId;
        this.fileName = fileName;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    /**
     * The length in milliseconds, as a decimal String (callers parse it with Long.parseLong).
     */
    public String getDuration() {
        return duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getFileName() {
        return fileName;
    }
}

/*
 * Static helpers tests use to play the phone's part around the app. Files are made with Android's
 * Bitmap and Canvas or with the ffmpeg command line. ffprobe later reads back their real durations
 * and streams, and those numbers feed Robolectric's media shadows so players and retrievers report
 * them. waitFor is how a test lets work that worker threads posted to the main looper run.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import media.MediaStoreProvider;

/**
 * The device's part for tests and runs: files in a media folder, the media-store stand-in over it,
 * Robolectric's media shadows given the files' real durations (read with ffprobe), granted
 * permissions, and waiting for worker threads.
 */
public final class Device {
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Registers the media store over the folder and lets the media shadows read real files. */
    public static void mediaStore(File folder) {
        // The static root is assigned before the provider is registered under the "media"
        // authority, the one MediaStore uris use.
        MediaStoreProvider.root = folder;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                String path = ((String) ReflectionHelpers.getField(dataSource, "dataSource")).replaceFirst("^file://", "");
                // Each player gets the file's real length as its duration and a preparation delay
                // of 0.
                return new ShadowMediaPlayer.MediaInfo((int) durationMs(path), 0);
            }
        });
    }

    /** Tells the metadata retriever the real duration of a file made after start-up. */
    public static void addMetadata(String path, long durationMs) {
        // Registered under both the Uri-based DataSource and the plain path, since the retriever
        // may be given either one.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app(), Uri.fromFile(new File(path))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
    }

    /** A JPEG of one colour with a white square in the top left quarter. */
    public static File jpeg(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.WHITE);
        // The white rectangle spans (0, 0) to half the width and half the height, which gives
        // tests a second colour to sample.
        canvas.drawRect(0, 0, width / 2f, height / 2f, paint);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // Back-dates the file by 100 minus the name's length in seconds, so longer names count as
        // newer. "beach.jpg" and "party.jpg" get 91 s ago, "park.jpg" 92 s and ".0.jpg" 94 s.
        file.setLastModified(System.currentTimeMillis() - 1000L * (100 - file.getName().length()));
        return file;
    }

    /** A sine tone made by ffmpeg, tagged with title and artist. */
    public static File tone(File file, double seconds, String title, String artist) throws Exception {
        file.getParentFile().mkdirs();
        // The lavfi sine source makes a 440 Hz tone of the given length (0.8 becomes
        // "duration=0.8"). -nostdin stops ffmpeg from reading the console.
        run("ffmpeg", "-y", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, "-metadata", "title=" + title,
                "-metadata", "artist=" + artist, file.getAbsolutePath());
        return file;
    }

    /** A silent red 64x64 H.264 video made by ffmpeg. */
    public static File video(File file, double seconds) {
        file.getParentFile().mkdirs();
        // A solid 64x64 red source; yuv420p makes it decodable by common players.
        run("ffmpeg", "-y", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=red:s=64x64:d=" + seconds, "-pix_fmt", "yuv420p", file.getAbsolutePath());
        return file;
    }

    public static long durationMs(String path) {
        // csv=p=0 prints just the number, e.g. "3.000000".
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
        try {
            // Rounded to milliseconds: "3.000000" gives 3000 and 0.8005 gives 801.
            return Math.round(Double.parseDouble(out.trim()) * 1000);
        } catch (NumberFormatException e) {
            // Output that isn't a single number gives 0; a failing ffprobe has already thrown
            // inside run.
            return 0;
        }
    }

    public static boolean hasAudio(String path) {
        // ffprobe prints one "audio" line per audio stream and nothing when there is none, so
        // contains tells whether any audio stream exists.
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", path).contains("audio");
    }

    public static String run(String... command) {
        try {
            // stderr is merged into stdout, so one reader drains both and the process can't stall
            // on a full error pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            // The exit code is checked only after all output has been read; a non-zero code throws
            // with the command and everything it printed.
            if (process.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", command) + ": " + out);
            }
            return out.toString();
        } catch (Exception e) {
            // Every failure, including the exception above, is wrapped in an unchecked
            // IllegalStateException, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (worker threads post their ends to it). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // Each round first runs everything queued on the paused main looper and then checks the
        // condition; worker threads keep running in real time between rounds.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds just after
            // the timeout still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // A short real sleep gives worker threads time before the next round.
            Thread.sleep(20);
        }
    }

    /** Draws a view into a bitmap (native graphics). */
    public static Bitmap draw(android.view.View view) {
        // A view that has not been laid out has zero width or height, which createBitmap rejects;
        // Math.max gives a 1x1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

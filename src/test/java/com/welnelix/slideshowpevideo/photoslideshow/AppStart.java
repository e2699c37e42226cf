/*
 * Launches StartActivity the way the system would and saves a PNG of its window. Without
 * -Dmedia.dir, it first makes three coloured photos in two folders and a 3 s tone under
 * target/media; this needs ffmpeg on the path. With the property set, the given folder is served
 * as it is. The media store and storage permissions are set up before the activity is built, so
 * its first queries and permission checks already see them.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: does the host's part (the media store over a folder of pictures and songs,
 * the media shadows, the granted storage permissions) and launches StartActivity as Android
 * would, then writes a screenshot of its window to target/start.png. Not part of the plain test
 * run; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String given = System.getProperty("media.dir");
        File folder = given != null ? new File(given) : new File("target/media");
        // Sample files are made only when no folder is given, so a supplied folder is never
        // written into.
        if (given == null) {
            Device.jpeg(new File(folder, "Camera/beach.jpg"), 640, 480, Color.BLUE);
            Device.jpeg(new File(folder, "Camera/park.jpg"), 480, 640, Color.GREEN);
            Device.jpeg(new File(folder, "Friends/party.jpg"), 600, 600, Color.RED);
            Device.tone(new File(folder, "Music/tone.mp3"), 3, "Tone", "Sine");
        }
        Device.mediaStore(folder);
        Device.grantStorage();
        // setup drives create, start, resume and makes the window visible.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advances the paused main looper by one second of its clock and runs whatever falls due,
        // so posted work reaches the window before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Draws the decor view at its laid-out size; NATIVE graphics mode gives real pixels.
        Bitmap shot = Device.draw(activity.getWindow().getDecorView());
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The only assertion is that the start screen's makeVideo view exists.
        assertNotNull(activity.findViewById(com.zinn.photovideomaker.R.id.makeVideo));
        System.out.println("start: screenshot written to " + png.getAbsolutePath());
    }
}

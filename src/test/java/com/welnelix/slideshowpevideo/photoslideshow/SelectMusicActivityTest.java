/*
 * Runs SelectMusicActivity with real ffmpeg work behind it. Setup leaves three numbered frames,
 * starts the activity at one second per photo and waits until its video view plays the generated
 * slideshow. The tests then grab frames with ffmpeg to check the fitted pictures. They save
 * through the name dialog and read back the preview intent's path, pick themes and effects, add
 * songs through SongActivity's result, and check lengths and audio streams with ffprobe. The
 * static player and library state is reset after each test.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelix.slideshowpevideo.photoslideshow.music.MusicLibrary;
import com.welnelix.slideshowpevideo.photoslideshow.music.SongActivity;
import com.welnelix.slideshowpevideo.photoslideshow.music.SongLoader;
import com.zinn.photovideomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.player.MusicPlayer;
import model.Song;
import utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectMusicActivityTest {
    private SelectMusicActivity activity;
    private String slide;
    private String out;
    /**
     * A folder under the app's cache that the media store serves; the tests that need songs create
     * them there.
     */
    private final File music = new File(Device.app().getCacheDir(), "music");

    @Before
    public void makeSlideshow() throws Exception {
        Device.grantStorage();
        Device.mediaStore(music);
        // getFrameDir also creates the frame folder.
        String frames = StorageUtils.getFrameDir(Device.app());
        // As the editor leaves them: a square it saved, then raw copies of unopened photos.
        Device.jpeg(new File(frames, ".0.jpg"), 320, 320, Color.BLUE);
        Device.jpeg(new File(frames, ".1.jpg"), 640, 480, Color.RED);
        Device.jpeg(new File(frames, ".2.jpg"), 480, 640, Color.GREEN);
        // The slideshow's temporary path. It does not exist yet; the activity makes it, as
        // waitPlaying and the ffprobe check below depend on.
        slide = StorageUtils.getTempDir(Device.app()) + "/.slide_video_tmp.mp4";
        out = StorageUtils.getOutputDir(Device.app());
        // The metadata shadow only knows values registered with it, so the expected 3000 ms (three
        // photos at 1.0 s each) is added before the activity asks.
        Device.addMetadata(slide, 3000);
        start();
        // ffprobe on the real file agrees: three frames at one second each, within 100 ms.
        assertEquals(3000, Device.durationMs(slide), 100);
    }

    private void start() throws Exception {
        // The duration extra is a string: "1.0" seconds per photo.
        Intent intent = new Intent(Device.app(), SelectMusicActivity.class).putExtra("duration_val", "1.0");
        activity = Robolectric.buildActivity(SelectMusicActivity.class, intent).setup().get();
        // The activity counts as ready once its video view is playing the slideshow file.
        waitPlaying(slide);
    }

    @After
    public void stopMusic() {
        // MusicPlayer and MusicLibrary keep static state, so without this reset a song from one
        // test would still be current in the next.
        MusicPlayer.getInstance().stop(false, true);
        MusicLibrary.currentSong = null;
        MusicLibrary.playlist.clear();
    }

    @Test
    public void slideshowShowsEachPhotoInTurnFittedIntoTheSquare() throws Exception {
        // Mid-way through each photo's second; the bands beside them keep their shape.
        assertTrue(near(Color.BLUE, pixel(slide, 0.5, 540, 540)));
        assertTrue(near(Color.RED, pixel(slide, 1.5, 540, 540)));
        // The 640x480 red photo is fitted by its width, so the band at the top (y 20) is black
        // padding.
        assertTrue(near(Color.BLACK, pixel(slide, 1.5, 540, 20)));
        assertTrue(near(Color.GREEN, pixel(slide, 2.5, 540, 540)));
        // The 480x640 green photo is fitted by its height, leaving black at the left edge (x 20).
        assertTrue(near(Color.BLACK, pixel(slide, 2.5, 20, 540)));

        String frames = StorageUtils.getFrameDir(activity);
        // Only .0.jpg is left, holding the green portrait, so a fresh start must build a new
        // one-second slideshow from it.
        new File(frames, ".0.jpg").delete();
        new File(frames, ".1.jpg").delete();
        new File(frames, ".2.jpg").renameTo(new File(frames, ".0.jpg"));
        start();
        assertEquals(1000, Device.durationMs(slide), 100);
        assertTrue(near(Color.GREEN, pixel(slide, 0.5, 540, 540)));
        assertTrue(near(Color.BLACK, pixel(slide, 0.5, 20, 540)));
    }

    @Test
    public void savesPlainAndThemedVideoUnderNewNames() throws Exception {
        // Saving the plain slideshow as "trip" copies it byte for byte into the output folder.
        assertEquals(out + "/trip.mp4", save(done(), "trip"));
        assertEquals(new File(slide).length(), new File(out, "trip.mp4").length());

        Dialog first = done();
        // Reusing "trip" shows the name-exists toast and opens a new dialog instead of overwriting
        // the file.
        ok(first, "trip");
        assertEquals(activity.getString(R.string.type_name_exited), ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        // An empty name falls back to "Photo Video Maker" followed by a 13-digit number.
        assertTrue(save(again, "").matches(out + "/Photo Video Maker\\d{13}\\.mp4"));

        activity.findViewById(R.id.linearTheme).performClick();
        // Theme index 1 must write .imageborder.jpg in the app folder and give the border view a
        // drawable; the test waits for both.
        pick(R.id.recyclerViewTheme, 1);
        final File border = new File(StorageUtils.getAppDir(activity), ".imageborder.jpg");
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return border.exists() && activity.borderImage.getDrawable() != null;
            }
        }, 10000);
        String framed = save(done(), "framed");
        assertEquals(out + "/framed.mp4", framed);
        // Framing keeps the 3 s length.
        assertEquals(3000, Device.durationMs(framed), 100);
        // The theme's border is blended over the blue frame's corner.
        assertNotEquals(Color.red(pixel(slide, 0, 700, 700)), Color.red(pixel(framed, 0, 700, 700)), 60);

        // "none" in the effects drops the theme: the plain slideshow is saved.
        activity.findViewById(R.id.linearEffect).performClick();
        // Effect 0 clears the theme, so the next save is again a byte copy of the slideshow.
        pick(R.id.recyclerViewEffect, 0);
        assertEquals(new File(slide).length(), new File(save(done(), "plain")).length());

        activity.findViewById(R.id.imageBack).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back only asks for confirmation; the activity finishes once the positive button is
        // pressed and the looper has run.
        assertFalse(activity.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mixesShortAndLongSongsIntoTheVideo() throws Exception {
        Device.tone(new File(music, "a.mp3"), 0.8, "Brief", "X");
        Device.tone(new File(music, "b.mp3"), 4, "Long", "Y");
        // The mixed audio and video temp file, which the player switches to once a song is added.
        String mixed = StorageUtils.getTempDir(activity) + "/.audio_video_tmp.mp4";

        // Index 0 is expected to be the 0.8 s "Brief" track.
        addSong(0, null);
        assertEquals("Brief", ((TextView) activity.findViewById(R.id.txt_playesongname)).getText().toString());
        waitPlaying(mixed);
        assertTrue(Device.hasAudio(mixed));
        // 0.8 s looped to 4 copies covers the 3 s video.
        assertEquals(3000, Device.durationMs(mixed), 150);
        String saved = save(done(), "song");
        assertTrue(Device.hasAudio(saved));

        // Deleting the music must remove the mixed file and reset the label, and later saves come
        // out without audio.
        activity.findViewById(R.id.btnDeleteMusic).performClick();
        assertFalse(new File(mixed).exists());
        assertEquals("Click to find music track", ((TextView) activity.findViewById(R.id.txt_playesongname)).getText().toString());
        assertFalse(Device.hasAudio(save(done(), "silent")));

        // The 4 s song is longer than the video, so the mix is still cut to the video's 3 s.
        addSong(1, null);
        waitPlaying(mixed);
        assertTrue(Device.hasAudio(mixed));
        assertEquals(3000, Device.durationMs(mixed), 150);
    }

    @Test
    public void songThatFailsToMixLeavesTheSilentSlideshowToSave() throws Exception {
        // A non-zero returnCode marks the failed mix. The save afterwards must still give the
        // untouched slideshow.
        addSong(0, Device.tone(new File(music, "gone.mp3"), 4, "Gone", "Z"));
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.returnCode != 0;
            }
        }, 60000);
        assertEquals(new File(slide).length(), new File(save(done(), "quiet")).length());
    }

    /**
     * Does SongActivity's add for the song at index, then hands its result back; a file given as
     * gone is deleted first, so mixing it fails.
     */
    private void addSong(int index, File gone) {
        final ArrayList<Song> songs = new ArrayList<>();
        // SongLoader reports through a static listener, and songs is used right after load
        // returns; the listener must therefore be called before that.
        SongLoader.setListener(new SongLoader.OnSongsLoadedListener() {
            public void onSongsLoaded(ArrayList<Song> s) {
                songs.addAll(s);
            }
        });
        SongLoader.getInstance().load(activity, -1L, SongLoader.Category.All, "");
        activity.findViewById(R.id.rlAddMusic).performClick();
        // Clicking add must start SongActivity for a result; the test then does that activity's
        // part itself.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SongActivity.class.getName(), started.intent.getComponent().getClassName());
        MusicPlayer.getInstance().setPlaylist(songs, songs.get(index), 0, -1);
        if (gone != null) {
            gone.delete();
        }
        // Delivering RESULT_OK for the started intent reaches the activity's onActivityResult just
        // as SongActivity returning would.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    private void waitPlaying(final String path) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // VideoView keeps its MediaPlayer in a private field. The shadow's data source
                // shows which file is loaded, so the wait ends on the switch to path, not on any
                // playback.
                MediaPlayer player = ReflectionHelpers.getField(activity.videoView, "mediaPlayer");
                return activity.videoView.isPlaying() && shadowOf(player).getDataSource()
                        .equals(DataSource.toDataSource(path));
            }
        }, 60000);
    }

    private Dialog done() {
        // imageDone opens the name dialog, and getLatestDialog returns it.
        activity.findViewById(R.id.imageDone).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void ok(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.enterText)).setText(name);
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    /** Names the video in the dialog and returns the path the preview was opened with. */
    private String save(Dialog dialog, String name) throws Exception {
        ok(dialog, name);
        // Saving finishes in the background by starting the preview. peek does not consume that
        // intent, so getNextStartedActivity below can still take it.
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 60000);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoItemPreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("extra.video.entity");
        // A non-empty file at the path shows the video was written.
        assertTrue(new File(path).length() > 0);
        return path;
    }

    /** Taps the option at index once its list is laid out. */
    private void pick(final int list, int index) throws Exception {
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than one child means the list has bound its options. index must be a
                // visible child, since getChildAt counts only laid-out views.
                return ((RecyclerView) activity.findViewById(list)).getChildCount() > 1;
            }
        }, 5000);
        ((RecyclerView) activity.findViewById(list)).getChildAt(index).performClick();
    }

    /** The pixel at x, y of the video's frame at the given second. */
    private static int pixel(String video, double seconds, int x, int y) {
        String png = video + ".png";
        // -ss before -i seeks in the input. One frame is written as a PNG next to the video,
        // replacing the previous grab.
        Device.run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(seconds), "-i", video, "-frames:v", "1", png);
        return BitmapFactory.decodeFile(png).getPixel(x, y);
    }

    private static boolean near(int a, int b) {
        // A sum of channel differences under 60 allows for JPEG and H.264 colour shifts. For
        // example, (255, 0, 0) against (230, 10, 5) sums to 40 and counts as near.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }
}

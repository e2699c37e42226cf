/*
 * Tests SongActivity and the MusicPlayer singleton against two generated tracks, Alpha at 65 s and
 * Beta at 2 s, indexed from the cache directory before each test. The player, MusicLibrary's
 * playlist and current song, and the repeat and shuffle flags are static and outlive a test.
 * stopMusic therefore stops playback and resets all of them, or one test's playlist or mode would
 * carry into the next. Time moves through idleFor on the main looper, so tracks reach completion
 * in test time rather than real time.
 */
package com.welnelix.slideshowpevideo.photoslideshow.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelix.slideshowpevideo.photoslideshow.Device;
import com.zinn.photovideomaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.player.MusicPlayer;
import model.Song;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongActivityTest {
    /**
     * This is the same instance in every test, and its static state is reset only in stopMusic.
     */
    private final MusicPlayer player = MusicPlayer.getInstance();

    @Before
    public void songs() throws Exception {
        File music = new File(Device.app().getCacheDir(), "music");
        // Lengths of 65 and 2 give the 1:05 and 0:02 durations asserted in the list rows.
        Device.tone(new File(music, "a.mp3"), 65, "Alpha", "Ann");
        Device.tone(new File(music, "b.mp3"), 2, "Beta", "Bob");
        Device.mediaStore(music);
        Device.grantStorage();
    }

    @After
    public void stopMusic() {
        player.stop(false, true);
        MusicLibrary.currentSong = null;
        MusicLibrary.playlist.clear();
        MusicPlayer.repeatMode = 0;
        MusicPlayer.shuffleMode = false;
    }

    @Test
    public void listsSongsAndPlaysAndPausesThem() {
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listSongs);
        idle(0);
        // The second line joins the formatted duration and the artist with " | ".
        assertEquals("Alpha", text(list.getChildAt(0), R.id.inflate_allsong_textsongname));
        assertEquals("1:05 | Ann", text(list.getChildAt(0), R.id.inflate_allsong_textsongArtisName_duration));
        assertEquals("Beta", text(list.getChildAt(1), R.id.inflate_allsong_textsongname));
        assertEquals("0:02 | Bob", text(list.getChildAt(1), R.id.inflate_allsong_textsongArtisName_duration));
        View playPause = activity.findViewById(R.id.bottombar_play);

        // Tapping a row starts its song, and after 2 s that row's progress bar must be past 0.
        list.getChildAt(0).performClick();
        idle(2000);
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        assertEquals("Alpha", player.getCurrentTrack().getTitle());
        assertTrue(((ProgressBar) list.getChildAt(0).findViewById(R.id.progressBar1)).getProgress() > 0);
        // The icon drawn while playing is kept to compare with later states.
        Bitmap pauseIcon = Device.draw(playPause);

        // Tapping the playing row again pauses it instead of restarting it.
        list.getChildAt(0).performClick();
        assertTrue(player.isPaused());
        assertFalse(MusicPlayer.mediaPlayer.isPlaying());

        // The bottom button toggles, resuming and then pausing, after which its icon must differ
        // from the playing one.
        playPause.performClick();
        idle(500);
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        playPause.performClick();
        idle(500);
        assertFalse(MusicPlayer.mediaPlayer.isPlaying());
        assertFalse(Device.draw(playPause).sameAs(pauseIcon));

        // Tapping the paused row resumes it and brings back the playing icon.
        list.getChildAt(0).performClick();
        idle(500);
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        assertTrue(Device.draw(playPause).sameAs(pauseIcon));
    }

    @Test
    public void addAndApplyReturnOkAndBackCancels() {
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        idle(0);
        ((ListView) activity.findViewById(R.id.listSongs)).getChildAt(1).findViewById(R.id.mBtnAdd).performClick();
        assertEquals("Beta", player.getCurrentTrack().getTitle());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        activity.findViewById(R.id.bottombar_play).performClick();
        activity.findViewById(R.id.btnApply).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Applying while paused saves the player's state and stops it.
        assertEquals(player.getCurrentTrack().getId(), activity.getSharedPreferences("music",
                Context.MODE_PRIVATE).getLong("current_song_id", -1));
        // Stopping leaves the static mediaPlayer null, which the later tests also read as stopped.
        assertNull(MusicPlayer.mediaPlayer);

        activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        // Leaving without choosing finishes with RESULT_CANCELED.
        activity.findViewById(R.id.imageback).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void completionMovesOnByRepeatMode() {
        ArrayList<Song> songs = loadSongs();
        Song alpha = songs.get(0);
        Song beta = songs.get(1);

        // In repeat mode 1, Beta's 2 s run ends within the 3 s idle and Beta plays again on a new
        // MediaPlayer.
        MusicPlayer.repeatMode = 1;
        player.setPlaylist(songs, beta, 0, -1);
        MediaPlayer first = MusicPlayer.mediaPlayer;
        idle(3000);
        assertEquals(beta, player.getCurrentTrack());
        assertNotSame(first, MusicPlayer.mediaPlayer);
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());

        // In mode 2, the end of Beta, the list's last song, wraps to Alpha, the first.
        MusicPlayer.repeatMode = 2;
        idle(3000);
        assertEquals(alpha, player.getCurrentTrack());
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());

        MusicPlayer.repeatMode = 0;
        // Alpha (65 s) started 2 s ago; Beta (2 s) follows it.
        idle(64000);
        assertEquals(beta, player.getCurrentTrack());
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        // In mode 0, the end of the last song leaves mediaPlayer null and the player paused.
        idle(3000);
        assertNull(MusicPlayer.mediaPlayer);
        assertTrue(player.isPaused());
    }

    @Test
    public void shuffleStartsWithTheCurrentSongAndMovesOnThroughTheShuffledList() {
        ArrayList<Song> songs = loadSongs();
        Song alpha = songs.get(0);
        Song beta = songs.get(1);
        MusicPlayer.shuffleMode = true;
        MusicPlayer.repeatMode = 1;
        player.setPlaylist(songs, beta, 0, -1);
        // With Beta chosen and only two songs, the shuffled list must start with Beta and end with
        // Alpha.
        assertEquals(Arrays.asList(beta, alpha), MusicLibrary.shuffledPlaylist);
        idle(3000);
        assertEquals(beta, player.getCurrentTrack());
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());

        MusicPlayer.repeatMode = 0;
        idle(3000);
        assertEquals(alpha, player.getCurrentTrack());
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        // Alpha is the shuffled list's last song: its end stops playback.
        idle(66000);
        assertNull(MusicPlayer.mediaPlayer);
        assertTrue(player.isPaused());
    }

    /**
     * The list is read as soon as load returns, so the tests rely on the static listener having
     * run by then.
     */
    private static ArrayList<Song> loadSongs() {
        final ArrayList<Song> songs = new ArrayList<>();
        SongLoader.setListener(new SongLoader.OnSongsLoadedListener() {
            public void onSongsLoaded(ArrayList<Song> s) {
                songs.addAll(s);
            }
        });
        SongLoader.getInstance().load(Device.app(), -1L, SongLoader.Category.All, "");
        return songs;
    }

    /**
     * Advances the main looper's clock by ms and runs everything due, which is how player
     * completions fire.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Process-wide player for Songs held in MusicLibrary's shared lists, playing through a static
 * MediaPlayer. setPlaylist loads MusicLibrary.playlist, plus a shuffled copy in shuffle mode, and
 * calls play. play builds a new player when the requested song differs from
 * MusicLibrary.currentSong, or otherwise resumes. The completion listener calls playNext, which
 * moves currentIndex according to repeatMode and shuffleMode. currentSong, the static mediaPlayer,
 * paused and currentIndex are shared by every path, and saveState persists them before stopping.
 */
package app.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import com.welnelix.slideshowpevideo.photoslideshow.music.MusicLibrary;

import model.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

public class MusicPlayer implements SensorEventListener {

    /**
     * Pausing, flushing and releasing this track happen under audioTrackLock.
     */
    private AudioTrack audioTrack = null;
    public int currentIndex;
    public int groupId = -1;
    /**
     * 1 replays the current song on completion, and 0 stops after the last song. Any other value
     * wraps around to the first song.
     */
    public static int repeatMode;
    /**
     * When set, playNext steps through MusicLibrary.shuffledPlaylist instead of playlist.
     */
    public static boolean shuffleMode;
    private boolean paused = true;
    private int errorCount = 0;
    public String lastSource = "";
    private boolean useVoiceStream;
    /**
     * Set just before switching songs automatically or replacing a playlist. play passes its
     * negation to stop as byStop and then clears it.
     */
    private boolean advancing = false;
    private final Object audioTrackLock = new Object();

    private Timer progressTimer = null;
    private final Object timerLock = new Object();

    public static MediaPlayer mediaPlayer;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MusicPlayer instance = null;

    public int sequenceId = 0;

    public static MusicPlayer getInstance() {
        // The fast path reads the volatile field once. The second check inside the lock stops two
        // threads from each creating a player.
        MusicPlayer localInstance = instance;
        if (localInstance == null) {
            synchronized (MusicPlayer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MusicPlayer();
                }
            }
        }
        return localInstance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * byStop is true when called from the completion listener.
     */
    private void playNext(boolean byStop) {
        ArrayList<Song> list = shuffleMode ? MusicLibrary.shuffledPlaylist : MusicLibrary.playlist;

        // stop releases the player first, so play finds none and builds a fresh one for the same
        // index. onCompletion has already zeroed progress, so playback restarts at the beginning.
        if (byStop && repeatMode == 1) {
            stop(false, false);

            play(list.get(currentIndex));
            return;
        }

        currentIndex++;
        // Example: 3 songs at index 2 become index 3 and wrap to 0. With repeatMode 0 and called
        // from completion, this releases the player and zeroes progress without playing. Otherwise
        // it goes on to play index 0.
        if (currentIndex >= list.size()) {
            currentIndex = 0;
            if (byStop && repeatMode == 0) {
                if (mediaPlayer != null || audioTrack != null) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                        } catch (Exception e) {
                        }
                        try {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        } catch (Exception e) {
                        }
                    } else if (audioTrack != null) {
                        synchronized (audioTrackLock) {
                            try {
                                audioTrack.pause();
                                audioTrack.flush();
                            } catch (Exception e) {
                            }
                            try {
                                audioTrack.release();
                                audioTrack = null;
                            } catch (Exception e) {
                            }
                        }
                    }
                    cancelTimer();
                    paused = true;
                    MusicLibrary.currentSong.progress = 0;
                    MusicLibrary.currentSong.elapsedTime = 0;
                }
                return;
            }
        }
        // Range check before list.get, so an empty list plays nothing.
        if (currentIndex >= 0 && currentIndex < list.size()) {
            // Marks this as an automatic switch, so the stop inside play gets byStop false.
            advancing = true;
            MusicLibrary.currentSong.progress = 0;
            MusicLibrary.currentSong.elapsedTime = 0;

            play(list.get(currentIndex));
        }
    }

    /**
     * Runs under timerLock and nulls the field, so repeated calls are no-ops.
     */
    private void cancelTimer() {
        synchronized (timerLock) {
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception e) {
                    Log.e("tmessages", e.toString());
                }
            }
        }
    }

    /**
     * Persists the song, sequence id, group id, index and last source through MusicLibrary before
     * stopping, so the saved index matches what was playing.
     */
    public void saveState(Context ctx, boolean byStop, boolean clear) {
        MusicLibrary.saveCurrentSong(ctx, getCurrentTrack());
        MusicLibrary.saveSequenceId(ctx, sequenceId);
        MusicLibrary.saveGroupId(ctx, groupId);
        MusicLibrary.saveCurrentIndex(ctx, currentIndex);
        MusicLibrary.saveLastSource(ctx,lastSource);
        stop(byStop, clear);
    }

    /**
     * Pauses first, which cancels the timer when the current song is loaded. Then each of reset,
     * stop and release runs in its own try, so a throwing call does not skip the rest. The field
     * is nulled only if release returned.
     */
    public void stop(boolean byStop, boolean clean) {
        Song song = getCurrentTrack();
        pause(song);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        } else if (audioTrack != null) {
            synchronized (audioTrackLock) {
                try {
                    audioTrack.pause();
                    audioTrack.flush();
                } catch (Exception e) {
                }
                try {
                    audioTrack.release();
                    audioTrack = null;
                } catch (Exception e) {
                }
            }
        }
        cancelTimer();
        paused = true;
    }

    public Song getCurrentTrack() {
        return MusicLibrary.currentSong;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * True only when a player exists and the ids match; it ignores paused.
     */
    public boolean isPlayingTrack(Song song) {
        if ((audioTrack != null || mediaPlayer != null) && song != null && MusicLibrary.currentSong != null &&
                MusicLibrary.currentSong.getId() == song.getId()) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on the loaded song. If pausing throws, it still marks paused but returns false.
     */
    public boolean pause(Song song) {
        if ((audioTrack != null || mediaPlayer != null) && song != null && MusicLibrary.currentSong != null &&
                MusicLibrary.currentSong.getId() == song.getId()) {
            cancelTimer();
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                } else if (audioTrack != null) {
                    audioTrack.pause();
                }
                paused = true;
                return true;
            } catch (Exception e) {
                Log.e("tmessages", e.toString());
                paused = true;
                return false;
            }
        }
        return false;
    }

    public boolean play(Song song) {
        if (song == null) {
            return false;
        }
        // A new player is needed when none exists, no song is current, or the ids differ.
        // Otherwise the else branch resumes the loaded one.
        if ((audioTrack == null && mediaPlayer == null) || MusicLibrary.currentSong == null || song.getId() != MusicLibrary.currentSong.getId()) {
            boolean publish = !advancing;
            stop(publish, false);
            advancing = false;
            try {
                // prepare is synchronous, so a bad path or unreadable file throws here and lands
                // in the catch below.
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setAudioStreamType(useVoiceStream ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(song.getPath());
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        MusicLibrary.currentSong.progress = 0;
                        MusicLibrary.currentSong.elapsedTime = 0;
                        // Advances only if MusicLibrary.playlist has more than one song, even in
                        // shuffle mode. A single song is stopped with clean set.
                        if(!MusicLibrary.playlist.isEmpty() && MusicLibrary.playlist.size() > 1) {
                            playNext(true);
                        } else {
                            stop(true, true);
                        }
                    }
                });
                mediaPlayer.prepare();
                mediaPlayer.start();
                paused = false;
                // currentSong is set only after start succeeds, which keeps the id checks in
                // pause, resume and isPlayingTrack tied to what is really playing.
                MusicLibrary.currentSong = song;
                if (mediaPlayer != null) {
                    try {
                        if (song.progress != 0) {
                            // progress is a fraction of the duration. Example: 200000 ms at
                            // progress 0.25 seeks to 50000 ms.
                            final int seekPosition = (int) (mediaPlayer.getDuration() * MusicLibrary.currentSong.progress);
                            mediaPlayer.seekTo(seekPosition);
                        }
                    } catch (Exception e) {
                        MusicLibrary.currentSong.progress = 0;
                        MusicLibrary.currentSong.elapsedTime = 0;
                    }
                } else if (audioTrack != null) {
                    if (song.progress == 1) {
                        song.progress = 0;
                    }
                }

                return true;
            } catch (Exception e) {
                if (mediaPlayer == null){
                    return false;
                }
                // Releases the partly set-up player and clears currentSong, so later pause, resume
                // and isPlayingTrack calls match nothing.
                mediaPlayer.release();
                mediaPlayer = null;
                paused = true;
                MusicLibrary.currentSong = null;
            }
            return false;
        } else {
            // The same song is already loaded, so it resumes if paused. It returns true either
            // way, even if resume fails.
            if (paused) {
                resume(song);
            }
            return true;
        }
    }

    /**
     * Works only on the loaded song. Exceptions are swallowed, giving false with paused left as it
     * was.
     */
    public boolean resume(Song song) {
        if ((audioTrack != null || mediaPlayer != null) && song != null && MusicLibrary.currentSong != null &&
                MusicLibrary.currentSong.getId() == song.getId()) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                } else if (audioTrack != null) {
                    audioTrack.play();
                }
                paused = false;
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public boolean setPlaylist(ArrayList<Song> playlist, Song current, int seqId, int gpId) {
        sequenceId = seqId;
        groupId = gpId;
        // Compares by reference. When the same object is already current, the lists are left alone
        // and only play or resume runs, though the sequence and group ids are still updated.
        if (MusicLibrary.currentSong == current) {
            return play(current);
        }
        // Replacing a non-empty playlist counts as an automatic switch for play's internal stop.
        advancing = !MusicLibrary.playlist.isEmpty();
        MusicLibrary.playlist.clear();
        if(playlist != null && playlist.size() >= 1) {
            MusicLibrary.playlist.addAll(playlist);
        }
        // indexOf uses equals. If current is missing, both lists are cleared and false is returned
        // without playing.
        currentIndex = MusicLibrary.playlist.indexOf(current);
        if (currentIndex == -1) {
            MusicLibrary.playlist.clear();
            MusicLibrary.shuffledPlaylist.clear();
            return false;
        }
        // In shuffle mode the index counts into shuffledPlaylist (see playNext): the other songs in
        // a random order after the current one, so it restarts at 0.
        if (shuffleMode) {
            MusicLibrary.shuffledPlaylist.clear();
            MusicLibrary.shuffledPlaylist.addAll(MusicLibrary.playlist);
            MusicLibrary.shuffledPlaylist.remove(current);
            Collections.shuffle(MusicLibrary.shuffledPlaylist);
            // Putting current at position 0 makes the restarted index point at the song being
            // played.
            MusicLibrary.shuffledPlaylist.add(0, current);
            currentIndex = 0;
        }
        return play(current);
    }
}

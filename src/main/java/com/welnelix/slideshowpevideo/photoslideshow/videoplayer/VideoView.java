package com.welnelix.slideshowpevideo.photoslideshow.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A surface that plays one video file through a MediaPlayer, driven by an optional
 * UniversalMusicController.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoView";

    private MediaPlayer mediaPlayer;
    /**
     * True once the current player is prepared; false while there is none.
     */
    private boolean prepared;
    private UniversalMusicController controller;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Attaches the controller whose button and seek bar drive this view.
     */
    public void setMediaController(UniversalMusicController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setVideoView(this);
        }
    }

    /**
     * Drops any previous player and prepares the file at path; playback waits for start().
     */
    public void setVideoPath(String path) {
        release();
        if (path == null) {
            Log.e(TAG, "setVideoPath: no path");
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updateController();
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            // IOException, IllegalStateException, or a file the player cannot read.
            Log.e(TAG, "setVideoPath: " + path + ": " + e);
        }
        try {
            SurfaceHolder holder = getHolder();
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                mediaPlayer.setDisplay(holder);
            }
        } catch (Exception e) {
            Log.e(TAG, "setVideoPath: no display: " + e);
        }
        updateController();
    }

    public void start() {
        if (prepared) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "start: " + e);
            }
        }
        updateController();
    }

    public void pause() {
        if (isPlaying()) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                Log.e(TAG, "pause: " + e);
            }
        }
        updateController();
    }

    public void seekTo(int msec) {
        if (prepared) {
            try {
                mediaPlayer.seekTo(msec);
            } catch (IllegalStateException e) {
                Log.e(TAG, "seekTo: " + e);
            }
        }
        updateController();
    }

    public boolean isPlaying() {
        if (!prepared) {
            return false;
        }
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * The playback position in milliseconds, 0 without a prepared video.
     */
    public int getCurrentPosition() {
        if (!prepared) {
            return 0;
        }
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * The video's length in milliseconds, 0 without a prepared video.
     */
    int getDuration() {
        if (!prepared) {
            return 0;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Frees the player; safe to call more than once. A later setVideoPath makes a new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "release: " + e);
            }
            mediaPlayer = null;
        }
        prepared = false;
        updateController();
    }

    private void updateController() {
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (Exception e) {
                Log.e(TAG, "surfaceCreated: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(null);
            } catch (Exception e) {
                Log.e(TAG, "surfaceDestroyed: " + e);
            }
        }
    }
}

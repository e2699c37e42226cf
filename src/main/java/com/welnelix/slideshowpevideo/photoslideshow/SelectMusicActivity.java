/*
 * Builds a slideshow video from numbered frame images with FFmpeg, then lets the user add a music
 * track, choose a theme or effect overlay, and save the result under a chosen name. Every FFmpeg
 * job goes through runFfmpegCommand, whose operation code picks the progress message and, on
 * success, the next step. A short song runs concat (110) and then the mix (112), a long one goes
 * straight to 112, and saving either copies the temp video or renders the overlay (113). The path
 * fields, hasMusic and effectApplied carry state between these asynchronous steps, and
 * videoDuration is known only after the slideshow job (111) succeeds.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnelix.slideshowpevideo.photoslideshow.music.SongActivity;
import com.welnelix.slideshowpevideo.photoslideshow.videoplayer.VideoView;
import com.zinn.photovideomaker.R;

import app.player.MusicPlayer;

import tasks.TaskCallback;

import model.Song;

import config.AppConfig;

import adapters.TextStyleOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import utils.FfmpegCommands;
import utils.ImageUtils;
import utils.Logger;
import utils.Prefs;
import utils.StorageUtils;

public class SelectMusicActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SelectMusicActivity.class.getSimpleName();
    /**
     * Playback position captured by onPause; 0 means there is nothing to restore.
     */
    private int savedPosition;

    /**
     * Holds the editor panels: onClick shows child 1 for themes, 2 for music and 3 for effects.
     */
    private ViewFlipper editorFlipper;
    /**
     * Theme and effect drawables shown in the two lists; in both arrays index 0 is icon_none,
     * which means no overlay.
     */
    int[] themeFrames;
    int[] effectDrawables;
    RecyclerView themeRecycler;
    RecyclerView effectRecycler;
    ImageView borderImage;
    /**
     * Source file of the last plain save, chosen by hasMusic before it is copied to the output
     * folder.
     */
    private String finalVideoPath;
    /**
     * Fixed file in the app folder that each selected overlay bitmap is written to, so every
     * selection overwrites the previous one.
     */
    String borderImagePath;
    ImageView musicChangeButton;
    ImageView deleteMusicButton;
    TextView songNameText;
    ImageView albumArtImage;
    /**
     * Output file of the overlay render (113), opened in the preview once FFmpeg reports success.
     */
    private String frameVideoPath;
    ImageView musicTabButton;
    ImageView effectTabButton;
    ImageView themeTabButton;
    /**
     * Return code of the most recent FFmpeg run, stored by the callback before it is tested.
     */
    int returnCode;
    /**
     * Created in initViews, and runFfmpegCommand dereferences it, so initViews must run before any
     * FFmpeg job.
     */
    private ProgressDialog progressDialog;
    ImageView backButton;
    ImageView doneButton;
    VideoView videoView;
    /**
     * Silent slideshow written by operation 111; it is the video that music is mixed into and the
     * one played again when music is removed.
     */
    private String slideVideoPath = null;
    /**
     * Becomes true only when a mix (112) succeeds and is reset by showSongInfo and by deleting
     * music; saveVideo uses it to pick the mixed file over the silent one.
     */
    private boolean hasMusic = false;
    /**
     * Passed to both slideshow commands as the output resolution.
     */
    public int videoResolution = 720;
    /**
     * True while a theme or effect other than index 0 is selected; it makes saveVideo render the
     * overlay instead of copying.
     */
    private boolean effectApplied = false;
    /**
     * Path returned by ImageUtils.saveBitmap after Glide delivers the overlay bitmap; empty until
     * a bitmap has been saved.
     */
    private String frameImagePath = "";
    /**
     * Looped audio written by concat (110); operation 112 deletes it once the mixed video exists.
     */
    private String mergedAudioPath = null;
    /**
     * Slideshow length in milliseconds, read from file metadata after 111 succeeds; it stays 0
     * until then.
     */
    private long videoDuration = 0;
    /**
     * Set when the overlay render (113) finishes.
     */
    private boolean previewReady = false;
    /**
     * Fixed temp path of the video with music, written by 112 and deleted when music is removed.
     */
    private String audioVideoTmpPath = null;
    boolean isDefaultMode = true;

    /**
     * Saves under filename.mp4 in the output folder by one of two routes. With an overlay, the
     * render writes straight to that name and its 113 callback opens the preview. Without one, the
     * current temp video is copied in a background task and onEnd opens the preview. In both
     * routes hasMusic picks whether the mixed or the silent video is the source.
     */
    private void saveVideo(final String filename) {
        if (effectApplied) {
            createFrameVideo(hasMusic ? audioVideoTmpPath : slideVideoPath, filename);
        } else {
            showProcessing();
            // onEnd hides the dialog and opens the preview without checking its cancelled flag.
            executeTask(new TaskCallback() {
                @Override
                public void onRun() {
                    finalVideoPath = hasMusic ? audioVideoTmpPath : slideVideoPath;
                    StorageUtils.copyFile(finalVideoPath, StorageUtils.getOutputDir(SelectMusicActivity.this) + "/" + filename + ".mp4");
                }

                @Override
                public void onEnd(boolean cancelled) {
                    hideProcessing();
                    openPreview(StorageUtils.getOutputDir(SelectMusicActivity.this) + "/" + filename + ".mp4");
                }
            });
        }
    }

    /**
     * Encodes the frame images in the frame folder into the silent slideshow, passing the
     * per-image duration and the resolution to FFmpeg, and runs it as operation 111. The frame
     * count chooses the command: exactly one file uses the single-image command on .0.jpg, and any
     * other count hands FFmpeg the .%d.jpg pattern, whose %d its image-sequence input fills with
     * consecutive numbers.
     */
    private void createVideoFromFrames() {
        StorageUtils.ensureDir(StorageUtils.getTempDir(this));
        int length = new File(StorageUtils.getFrameDir(this)).listFiles().length;
        Log.e(TAG, "createVideoByFrame: Images Size " + length);
        Logger.debug(TAG, "Size input frame: " + length);
        // Expects the launching intent to carry "duration_val" as a decimal number string;
        // Float.valueOf throws if it is absent or not numeric.
        float durationSec = Float.valueOf(getIntent().getStringExtra("duration_val"));
        Log.e(TAG, "createVideoByFrame: durationPosDefault =" + durationSec);
        // Dot-prefixed name in the temp folder; each run overwrites the same file.
        slideVideoPath = StorageUtils.getTempDir(this) + "/.slide_video_tmp.mp4";
        Log.e("jdoe", "createVideoByFrame: " + slideVideoPath);
        if (length == 1) {
            runFfmpegCommand(FfmpegCommands.singleImageCommand(StorageUtils.getFrameDir(this) + "/.0.jpg", slideVideoPath, durationSec, videoResolution), 111);
        } else {
            runFfmpegCommand(FfmpegCommands.slideshowCommand(durationSec, StorageUtils.getFrameDir(this) + "/.%d.jpg", slideVideoPath, videoResolution), 111);
        }
    }

    // Operations: 110 merge audio, 111 slideshow video, 112 audio over video, 113 frame overlay
    private void runFfmpegCommand(String[] cmd, final int operation) {

        // Shows the dialog, sets a message for the operation and starts FFmpeg asynchronously, so
        // this method returns before the job ends. On success the callback chains the next step:
        // for example, 110 calls combineAudioWithVideo, which runs 112 here again.
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.setTitle("Processing");
                progressDialog.show();
            }

            // Operation 110 has no case, so the dialog keeps whatever message it last had.
            switch (operation) {
                case 111:
                    if (progressDialog.isShowing())
                        progressDialog.setMessage(getString(R.string.generating_video));
                    break;
                case 112:
                    if (progressDialog.isShowing())
                        progressDialog.setMessage(getString(R.string.generating_audio));
                    break;
                case 113:
                    if (progressDialog.isShowing())
                        progressDialog.setMessage(getString(R.string.generating_video));
                    break;
            }

            FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    SelectMusicActivity.this.returnCode = returnCode;
                    // A return code of 0 is success; only this branch dismisses the dialog and
                    // then starts a follow-up step.
                    if (SelectMusicActivity.this.returnCode == 0) {
                        Log.e("mobile-ffmpeg", "Async command execution completed successfully.");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        switch (operation) {
                            case 110:
                                // The looped audio from concat is now mixed into the silent
                                // slideshow.
                                combineAudioWithVideo(slideVideoPath, mergedAudioPath);
                                break;
                            case 111:
                                File video = new File(slideVideoPath);
                                if (video.exists()) {
                                    playVideo(slideVideoPath);
                                    // Records the slideshow length that onActivityResult compares
                                    // song length against.
                                    videoDuration = getVideoDuration(slideVideoPath);
                                }
                                break;
                            case 112:
                                // Only a mixed file that really exists switches playback to it,
                                // removes the looped audio and marks music as present.
                                File mpegFile = new File(audioVideoTmpPath);
                                if (mpegFile.exists()) {
                                    StorageUtils.deleteFile(mergedAudioPath);
                                    playVideo(audioVideoTmpPath);
                                    hasMusic = true;
                                }
                                break;
                            case 113:
                                // The overlay render wrote directly to the user's chosen name, so
                                // the preview opens that file.
                                previewReady = true;
                                openPreview(frameVideoPath);
                                break;
                        }
                    } else if (SelectMusicActivity.this.returnCode == 255) {
                        // Code 255 is treated as a user cancel: the dialog closes and no follow-up
                        // runs.
                        Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        // For any other code no follow-up runs, so hasMusic and the temp paths
                        // keep their earlier values.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", SelectMusicActivity.this.returnCode));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openMusicPicker() {
        // Request code 3 is the one onActivityResult handles.
        startActivityForResult(new Intent(this, SongActivity.class), 3);
    }

    /**
     * Fills the effect list with the drawables above and wires selection to the border overlay.
     * The theme list writes the same borderImage, frameImagePath and effectApplied, so the last
     * pick from either list is the one saved.
     */
    private void setupEffectList() {
        effectDrawables = new int[]{
                R.drawable.icon_none,
                R.drawable.effect_theme1,
                R.drawable.effect_theme2,
                R.drawable.effect_theme3,
                R.drawable.effect_theme4,
                R.drawable.effect_theme5,
                R.drawable.effect_theme6,
                R.drawable.effect_theme7,
                R.drawable.effect_theme8,
                R.drawable.effect_theme9,
                R.drawable.effect_theme10,
                R.drawable.effect_theme11,
                R.drawable.effect_theme12,
                R.drawable.effect_theme13,
                R.drawable.effect_theme14,
                R.drawable.effect_theme15,
                R.drawable.effect_theme16,
                R.drawable.effect_theme17,
                R.drawable.effect_theme18,
                R.drawable.effect_theme19,
                R.drawable.effect_theme20,
                R.drawable.effect_theme21,
                R.drawable.effect_theme22,
                R.drawable.effect_theme23,
                R.drawable.effect_theme24,
                R.drawable.effect_theme25,
                R.drawable.effect_theme26,
                R.drawable.effect_theme27,
                R.drawable.effect_theme28,
                R.drawable.effect_theme29,
                R.drawable.effect_theme30,
                R.drawable.effect_theme31,
                R.drawable.effect_theme32,
                R.drawable.effect_theme33,
                R.drawable.effect_theme34,
                R.drawable.effect_theme35,
                R.drawable.effect_theme36,
                R.drawable.effect_theme37,
                R.drawable.effect_theme38,
                R.drawable.effect_theme39,
                R.drawable.effect_theme40,
                R.drawable.effect_theme41,
                R.drawable.effect_theme42,
                R.drawable.effect_theme43,
                R.drawable.effect_theme44,
        };
        // Horizontal strip of options.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        int selectedColor = getResources().getColor(R.color.bottom_menu_popup);
        int unselectedColor = getResources().getColor(R.color.colorPrimaryDark);
        TextStyleOptions effectAdapter = new TextStyleOptions(this, effectDrawables, new TextStyleOptions.TextOptionListener() {
            @Override
            public void onOptionSelected(int filterIndex) {
                Logger.debug(TAG, "---- filter >> index: " + filterIndex);
                // Index 0 is icon_none and clears the border, so the video saves without an
                // overlay. Any other index loads that drawable as the frame overlay.
                if (filterIndex > 0) {
                    // Glide loads asynchronously, so effectApplied turns true at once while
                    // frameImagePath changes only later in onResourceReady.
                    Glide.with(SelectMusicActivity.this)
                            .asBitmap().load(effectDrawables[filterIndex]).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    borderImage.setImageBitmap(bitmap);
                                    // Writes the bitmap to the shared overlay file and keeps the
                                    // path it returns for the 113 render.
                                    frameImagePath = ImageUtils.saveBitmap(borderImagePath, bitmap);
                                }
                            });
                    effectApplied = true;
                } else if (filterIndex == 0) {

                    // frameImagePath is left as it was; effectApplied false makes saveVideo skip
                    // the overlay, so that file is not used.
                    borderImage.setImageResource(android.R.color.transparent);
                    effectApplied = false;
                }
            }
        }, selectedColor, unselectedColor, false, true);
        effectRecycler.setLayoutManager(layoutManager);
        effectRecycler.setAdapter(effectAdapter);
        effectRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Wires the music panel's add, change and delete controls and finds the song name and album
     * art views.
     */
    private void bindViews() {

        findViewById(R.id.rlAddMusic).setOnClickListener(this);

        musicChangeButton = findViewById(R.id.btnMusicChange);

        deleteMusicButton = findViewById(R.id.btnDeleteMusic);

        deleteMusicButton.setOnClickListener(this);

        // At onCreate hasMusic is still false, so the delete button starts hidden.
        if (!hasMusic) {

            deleteMusicButton.setVisibility(View.GONE);

        }

        musicChangeButton.setOnClickListener(this);

        songNameText = findViewById(R.id.txt_playesongname);

        albumArtImage = findViewById(R.id.img_bottom_slideone);

    }

    /**
     * Builds the theme list the same way as the effect list, using theme_frame01 to theme_frame30
     * after icon_none.
     */
    private void setupThemeList() {
        themeFrames = new int[]{
                R.drawable.icon_none,
                R.drawable.theme_frame01,
                R.drawable.theme_frame02,
                R.drawable.theme_frame03,
                R.drawable.theme_frame04,
                R.drawable.theme_frame05,
                R.drawable.theme_frame06,
                R.drawable.theme_frame07,
                R.drawable.theme_frame08,
                R.drawable.theme_frame09,
                R.drawable.theme_frame10,
                R.drawable.theme_frame11,
                R.drawable.theme_frame12,
                R.drawable.theme_frame13,
                R.drawable.theme_frame14,
                R.drawable.theme_frame15,
                R.drawable.theme_frame16,
                R.drawable.theme_frame17,
                R.drawable.theme_frame18,
                R.drawable.theme_frame19,
                R.drawable.theme_frame20,
                R.drawable.theme_frame21,
                R.drawable.theme_frame22,
                R.drawable.theme_frame23,
                R.drawable.theme_frame24,
                R.drawable.theme_frame25,
                R.drawable.theme_frame26,
                R.drawable.theme_frame27,
                R.drawable.theme_frame28,
                R.drawable.theme_frame29,
                R.drawable.theme_frame30
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        int selectedColor = getResources().getColor(R.color.bottom_menu_popup);
        int unselectedColor = getResources().getColor(R.color.colorPrimaryDark);
        TextStyleOptions themeAdapter = new TextStyleOptions(this, themeFrames, new TextStyleOptions.TextOptionListener() {
            @Override
            public void onOptionSelected(int filterIndex) {
                Logger.debug(TAG, "---- filter >> index: " + filterIndex);
                // Index 0 is icon_none and clears the border, so the video saves without an
                // overlay. Any other index loads that drawable as the frame overlay.
                if (filterIndex > 0) {
                    Glide.with(SelectMusicActivity.this)
                            .asBitmap().load(themeFrames[filterIndex]).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    borderImage.setImageBitmap(bitmap);
                                    frameImagePath = ImageUtils.saveBitmap(borderImagePath, bitmap);
                                }
                            });
                    effectApplied = true;
                } else if (filterIndex == 0) {

                    borderImage.setImageResource(android.R.color.transparent);
                    effectApplied = false;
                }
            }
        }, selectedColor, unselectedColor, false, true);
        themeRecycler.setLayoutManager(layoutManager);
        themeRecycler.setAdapter(themeAdapter);
        themeRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Writes an FFmpeg concat list with one line per path and runs concat (110) into
     * mergedAudioPath. For example, three copies of a.mp3 give three lines reading file 'a.mp3',
     * so the output plays the song three times in a row.
     */
    private void mergeAudioTracks(ArrayList<String> audioPaths, String name) {
        // Removes any list left from an earlier merge before writing a new one.
        StorageUtils.deleteFile(StorageUtils.getTempDir(this) + "/" + AppConfig.LIST_FILE_NAME);
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(StorageUtils.getTempDir(this) + "/" + AppConfig.LIST_FILE_NAME);
            for (int i = 0; i < audioPaths.size(); i++) {
                // A quote in the path is closed, escaped and reopened, as the concat list needs.
                writer.write("file '" + audioPaths.get(i).replace("'", "'\\''") + "'");
                writer.println();
            }
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        // Takes the extension from the song's file name, so the merged file uses the same
        // container type; the leading dot marks it as a hidden file.
        mergedAudioPath = StorageUtils.getOutputDir(this) + "/.mergefile." + StorageUtils.getExtension(name);
        runFfmpegCommand(FfmpegCommands.concatCommand(StorageUtils.getTempDir(this) + "/" + AppConfig.LIST_FILE_NAME, mergedAudioPath), 110);
    }

    /**
     * Opens the preview activity with the video path under "extra.video.entity", then checks the
     * stored ad time. The time is recorded only if at least 45000 ms have passed since it was last
     * stored: stored 100000 and now 140000 gives 145000, which is later than now, so nothing is
     * recorded. A missing value reads as 0, so the first call always records.
     */
    private void openPreview(String path) {
        Intent intent = new Intent(SelectMusicActivity.this, VideoItemPreviewActivity.class);
        intent.putExtra("extra.video.entity", path);
        startActivity(intent);

        long adTime = Prefs.getLong(SelectMusicActivity.this, "ad_sync_time", 0L);
        if ((adTime + 45000L) <= System.currentTimeMillis()) {
            Log.e(TAG, "openPreviewActivity: one minute  completed");
            recordAdSyncTime();
        } else {
            Log.e(TAG, "openPreviewActivity: one minute not completed");
        }
    }

    private void playVideo(String path) {
        // Replaces whatever was playing and starts the new file at once.
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * Asks for a file name and saves under the output folder. A blank or all-space entry becomes
     * the app name plus the current millisecond time, and otherwise spaces are removed: "My Trip"
     * becomes MyTrip.mp4. If that file already exists, a toast appears and the dialog opens again.
     */
    private void showSaveDialog() {
        final Dialog saveDialog = new Dialog(this);
        saveDialog.setContentView(R.layout.custom_dialog);
        saveDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        final EditText nameInput = saveDialog.findViewById(R.id.enterText);
        Button okBtn = saveDialog.findViewById(R.id.buttonOk);
        Button cancelBtn = saveDialog.findViewById(R.id.buttonCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoName;
                if (nameInput.getText().toString().trim().length() == 0) {
                    videoName = getString(R.string.app_name) + System.currentTimeMillis();
                } else {
                    // Only spaces are removed; other characters are kept as typed.
                    videoName = nameInput.getText().toString().replace(" ", "");
                }
                saveDialog.dismiss();
                File video = new File(StorageUtils.getOutputDir(SelectMusicActivity.this) + "/" + videoName + ".mp4");
                if (video.exists()) {
                    Toast.makeText(SelectMusicActivity.this, getString(R.string.type_name_exited), Toast.LENGTH_SHORT).show();
                    // Reopens a fresh dialog so the user can pick another name.
                    showSaveDialog();
                } else {
                    saveVideo(videoName);
                }
            }
        });
        saveDialog.show();
    }

    /**
     * Mixes the given audio into the given video at a fixed temp path (112), overwriting any
     * earlier mix.
     */
    public void combineAudioWithVideo(String video, String audio) {
        audioVideoTmpPath = StorageUtils.getTempDir(this) + "/.audio_video_tmp.mp4";
        runFfmpegCommand(FfmpegCommands.combineAudioCommand(video, audio, audioVideoTmpPath), 112);
    }

    /**
     * Renders the overlay image onto the video straight into the output folder under the chosen
     * name, so no copy step follows.
     */
    public void createFrameVideo(String video, String name) {
        frameVideoPath = StorageUtils.getOutputDir(this) + "/" + name + ".mp4";
        Logger.info(TAG, "frameCurrentPath create = " + frameImagePath);
        runFfmpegCommand(FfmpegCommands.frameCommand(video, frameImagePath, frameVideoPath), 113);
    }

    /**
     * Reads the duration metadata, which Android gives in milliseconds as a string, and parses it.
     * parseLong throws if the file has no duration entry.
     */
    public long getVideoDuration(String videoPath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(this, Uri.fromFile(new File(videoPath)));
        String duration = metaRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Long.parseLong(duration);
    }

    /**
     * Creates the progress dialog, finds the editor views and fixes the preview height. It must
     * run first in onCreate because later setup and the first FFmpeg job use these fields.
     */
    public void initViews() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it closes only when the callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);
        loadInterstitialAd(true);
        themeRecycler = findViewById(R.id.recyclerViewTheme);
        effectRecycler = findViewById(R.id.recyclerViewEffect);
        borderImage = findViewById(R.id.iv_video_border);
        backButton = findViewById(R.id.imageBack);
        doneButton = findViewById(R.id.imageDone);
        View view = findViewById(R.id.rlVideoView);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = AppConfig.PREVIEW_HEIGHT;
        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(findViewById(R.id.media_controller));
        editorFlipper = findViewById(R.id.view_flipper_editor);
        // Opens on the music panel, the same child the music tab selects.
        editorFlipper.setDisplayedChild(2);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Fixed overlay file shared by both lists' selections.
        borderImagePath = StorageUtils.getAppDir(this) + "/.imageborder.jpg";
        musicTabButton = findViewById(R.id.buttonMusic);
        effectTabButton = findViewById(R.id.buttonEffect);
        themeTabButton = findViewById(R.id.buttonTheme);
    }

    /**
     * Shows the chosen song's title and album art and swaps the change button for the delete
     * button; a null song only resets the prompt text.
     */
    public void showSongInfo(Song song) {
        if (song != null) {
            // Builds the media-store album-art URI from the song's album id; Glide shows the
            // placeholder if nothing loads.
            Uri imgUri = Uri.parse("content://media/external/audio/media/" + song.getAlbumId() + "/albumart");
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.bg_default_album_art);
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this).load(imgUri.toString()).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(albumArtImage);
            songNameText.setText(song.getTitle());
            deleteMusicButton.setVisibility(View.VISIBLE);
            musicChangeButton.setVisibility(View.GONE);
            // Cleared as soon as a song is shown: only its successful mix (112) sets it again.
            hasMusic = false;
        } else {
            songNameText.setText("Click to find music track");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onActivityResult");
        if (data != null && resultCode == RESULT_OK) {
            Song song;
            switch (requestCode) {
                case 3:
                    song = MusicPlayer.getInstance().getCurrentTrack();
                    if (song != null) {
                        showSongInfo(song);
                        // While videoDuration is still 0 this test is false, so the song is mixed
                        // directly with slideVideoPath.
                        if (Long.parseLong(song.getDuration()) < videoDuration) {
                            // Integer division rounds down, and the loop adds one extra copy: a
                            // 25000 video and a 10000 song give mergeCount 2 and three copies,
                            // 30000 in total, which covers the video.
                            int mergeCount = (int) (videoDuration / Long.parseLong(song.getDuration()));
                            ArrayList<String> audioList = new ArrayList<>();
                            for (int i = 0; i <= mergeCount; i++) {
                                audioList.add(song.getPath());
                            }
                            mergeAudioTracks(audioList, song.getFileName());
                        } else {
                            combineAudioWithVideo(slideVideoPath, song.getPath());
                        }
                    }
                    break;
            }
        }
        // Called for every result, whether handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Do you wish to discard current video?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearMusic:
                themeTabButton.setImageResource(R.drawable.ic_theme);
                effectTabButton.setImageResource(R.drawable.ic_effect);
                musicTabButton.setImageResource(R.drawable.ic_sound_press);
                editorFlipper.setDisplayedChild(2);
                break;
            case R.id.linearTheme:
                themeTabButton.setImageResource(R.drawable.ic_theme_press);
                effectTabButton.setImageResource(R.drawable.ic_effect);
                musicTabButton.setImageResource(R.drawable.ic_sound);
                editorFlipper.setDisplayedChild(1);
                break;

            case R.id.linearEffect:
                themeTabButton.setImageResource(R.drawable.ic_theme);
                effectTabButton.setImageResource(R.drawable.ic_effect_press);
                musicTabButton.setImageResource(R.drawable.ic_sound);
                editorFlipper.setDisplayedChild(3);
                break;

            case R.id.btnDeleteMusic:
                // Restores the empty music panel, deletes the mixed temp file and loads the silent
                // slideshow again.
                deleteMusicButton.setVisibility(View.GONE);
                musicChangeButton.setVisibility(View.VISIBLE);
                songNameText.setVisibility(View.VISIBLE);
                albumArtImage.setImageResource(R.drawable.bg_default_album_art01);
                songNameText.setText("Click to find music track");
                // Same fixed path that combineAudioWithVideo writes to.
                File audio = new File(StorageUtils.getTempDir(this) + "/.audio_video_tmp.mp4");
                if (audio.exists()) {
                    audio.delete();
                }
                showSongInfo(null);
                // Sets the silent video path without starting playback.
                videoView.setVideoPath(slideVideoPath);
                // With hasMusic false, a later save uses slideVideoPath.
                hasMusic = false;
                break;

            case R.id.rlAddMusic:
            // Adding and changing music both open the same picker.
            case R.id.btnMusicChange:
                openMusicPicker();
                break;

            case R.id.imageBack:
                onBackPressed();
                break;
            case R.id.imageDone:
                showSaveDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppConfig.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker);
        initViews();
        bindViews();
        setupThemeList();
        setupEffectList();
        createVideoFromFrames();
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            // Frees the player when the activity ends.
            videoView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            // A position is saved only if the video was playing, and onResume restarts playback
            // only when one was saved, then clears it.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved position of 0 counts as nothing saved, so a video paused at its very start is
        // not restarted here.
        if (videoView != null && savedPosition > 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
            savedPosition = 0;
        }
    }

    @Override
    public void onAdDismissed() {
        // Loads the next interstitial as soon as the current one is dismissed.
        loadInterstitialAd(true);
    }
}

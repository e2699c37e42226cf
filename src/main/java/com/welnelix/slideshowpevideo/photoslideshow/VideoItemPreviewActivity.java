/*
 * Plays one saved video, whose path arrives in the intent extra "extra.video.entity", and offers
 * share, delete and back buttons plus a banner ad. onPause saves the playing position and pauses
 * the player, and onResume seeks back and restarts it. Back and destroy both release the player.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.welnelix.slideshowpevideo.photoslideshow.videoplayer.VideoView;
import com.zinn.photovideomaker.R;

import java.io.File;

import utils.StorageUtils;

public class VideoItemPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The package name is appended at share time to form the store link.
     */
    public String shareText = "Share this best Photo video Maker app: https://play.google.com/store/apps/details?id=";
    VideoView videoView;
    ImageView backButton;
    private String videoPath;
    private int savedPosition;

    private void playVideo(String url) {
        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(findViewById(R.id.media_controller));

        videoView.setVideoPath(url);
        videoView.start();
    }

    public void shareVideo(String filePath, String subject, String desc) {
        File file = new File(filePath);
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // The extension is the text after the last dot: "clip.mp4" gives "mp4" and type video/mp4.
        // With no dot, lastIndexOf gives -1, so the whole name is used and the type may be null.
        String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        String type = map.getMimeTypeFromExtension(ext);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider" whose paths cover this file, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, desc);
        startActivity(Intent.createChooser(share, "Share using"));
    }

    @Override
    public void onBackPressed() {
        if (videoView != null) {
            // Released before super.onBackPressed finishes the activity; onDestroy checks only for
            // null, so release runs again there.
            videoView.release();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageShare:
                if (videoPath != null) {
                    shareVideo(videoPath, getString(R.string.app_name),
                            shareText + getPackageName());
                }
                break;
            case R.id.imageDelete:
                if (videoPath != null) {
                    // The callback given to onPositive deletes the file, shows a toast and finishes, since
                    // the previewed file no longer exists. The one given to onNegative only dismisses.
                    new MaterialDialog.Builder(this)
                            .title(R.string.delete)
                            .content(R.string.delete_content)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    StorageUtils.deleteFile(videoPath);
                                    showToast(getResources().getString(R.string.delete_video_toast));
                                    finish();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                            .show();
                }
                break;
            case R.id.imageBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_preview);
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, videoPath stays null and the share and delete buttons do
            // nothing.
            videoPath = intent.getStringExtra("extra.video.entity");
            playVideo(videoPath);
        }
        // Runs after setContentView, since the banner container is looked up in this layout.
        initBannerContainer(R.id.linearAds);
        findViewById(R.id.imageDelete).setOnClickListener(this);
        findViewById(R.id.imageShare).setOnClickListener(this);
        backButton = findViewById(R.id.imageBack);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A position is saved only while playing. A video that is already paused keeps
        // savedPosition at 0, so onResume leaves it paused.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when a position above 0 was saved, so a video that never played, or was
        // paused before leaving, is not started here; the position is used once.
        if (videoView != null && savedPosition > 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
            savedPosition = 0;
        }
    }
}

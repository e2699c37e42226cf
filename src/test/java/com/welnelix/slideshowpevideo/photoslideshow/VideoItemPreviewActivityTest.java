/*
 * Plays one generated clip in VideoItemPreviewActivity, then exercises its share and delete
 * buttons in order. The clip sits in the app's output directory and is registered with
 * ShadowMediaPlayer under its own measured duration. Mapping mp4 to video/mp4 in MimeTypeMap gives
 * the share intent its type. Delete is tried twice on the same file, cancelled and then confirmed,
 * so the file's existence is the state carried between the two steps.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zinn.photovideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoItemPreviewActivityTest {

    @Test
    public void playsSharesAndDeletesTheVideo() {
        File video = Device.video(new File(StorageUtils.getOutputDir(Device.app()), "clip.mp4"), 1);
        // The media info is keyed by the same absolute path the start intent carries, so the
        // player's data source matches this entry; the second MediaInfo argument is zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) Device.durationMs(video.getPath()), 0));
        // The share type asserted below is derived from the file's .mp4 extension through this
        // mapping.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        Intent start = new Intent(Device.app(), VideoItemPreviewActivity.class)
                .putExtra("extra.video.entity", video.getAbsolutePath());
        VideoItemPreviewActivity activity =
                Robolectric.buildActivity(VideoItemPreviewActivity.class, start).setup().get();
        assertTrue(activity.videoView.isPlaying());
        // The controller's word stands out from the black video area behind it.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.media_controller)).getChildAt(0);
        TextView word = (TextView) bar.getChildAt(0);
        assertEquals("Pause", word.getText().toString());
        // The controller's container is drawn to a bitmap, and the loops scan the word's
        // rectangle, offset down by the bar's top, keeping the green channel's range. A spread
        // above 150 of 255 means text and background differ strongly, as near-white text on black
        // would give close to 255.
        Bitmap area = Device.draw((View) bar.getParent().getParent());
        int brightest = 0;
        int darkest = 255;
        for (int y = bar.getTop() + word.getTop(); y < bar.getTop() + word.getBottom(); y++) {
            for (int x = word.getLeft(); x < word.getRight(); x++) {
                brightest = Math.max(brightest, Color.green(area.getPixel(x, y)));
                darkest = Math.min(darkest, Color.green(area.getPixel(x, y)));
            }
        }
        assertTrue(brightest - darkest > 150);

        activity.findViewById(R.id.imageShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI from the app's file provider, not a file path, and must
        // keep the clip's file name.
        assertEquals("content", uri.getScheme());
        assertEquals("com.zinn.photovideomaker.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/clip.mp4"));
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is shareText followed directly by the package name, with no separator.
        assertEquals(activity.shareText + "com.zinn.photovideomaker", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.imageDelete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Cancelling must close the dialog yet leave both the file and the activity untouched.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(video.exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.imageDelete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(activity.getString(R.string.delete_video_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

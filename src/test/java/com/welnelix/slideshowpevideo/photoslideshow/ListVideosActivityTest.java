/*
 * Checks that ListVideosActivity lists the output folder's files by name and picks up a new file
 * after a pause and resume. A tap must start VideoItemPreviewActivity with the file's absolute
 * path in the "extra.video.entity" extra.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zinn.photovideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListVideosActivityTest {

    @Test
    public void listsSavedVideosAndOpensTheTappedOne() {
        ActivityController<ListVideosActivity> controller =
                Robolectric.buildActivity(ListVideosActivity.class).setup();
        ListVideosActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listVideos);
        assertEquals(0, list.getAdapter().getCount());

        // This needs ffmpeg. A one-second video is written straight into the output folder while
        // the activity is running.
        File video = Device.video(new File(StorageUtils.getOutputDir(activity), "trip.mp4"), 1);
        // The new file is expected to show only after the activity has gone through pause and
        // resume.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("trip.mp4", list.getAdapter().getItem(0));

        // performItemClick needs a row view; getView builds the one for position 0, and the id 0
        // is passed along.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoItemPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), open.getStringExtra("extra.video.entity"));
    }
}

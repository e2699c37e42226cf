/*
 * Checks MyAlbumActivity's photo picker end to end on a temporary tree of two folders indexed into
 * the media store. Albums are listed newest first with a grid for each, photos can be picked
 * repeatedly up to a cap of 20, and picks can be removed from the footer strip before they are
 * handed to PhotosEditorActivity. The text and tap helpers idle the main looper so rows are laid
 * out and click handlers have run before anything is read. Grid badges, the counter and the footer
 * all share one selection, so each step's expected numbers follow from the step before.
 */
package com.welnelix.slideshowpevideo.photoslideshow.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelix.slideshowpevideo.photoslideshow.Device;
import com.welnelix.slideshowpevideo.photoslideshow.ui.PhotosEditorActivity;
import com.zinn.photovideomaker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAlbumActivityTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * pos is a visible child index, not an adapter position; idling first ensures the rows exist.
   */
  private static String text(AbsListView list, int pos, int id) {
    shadowOf(Looper.getMainLooper()).idle();
    return ((TextView) list.getChildAt(pos).findViewById(id)).getText().toString();
  }

  private static void tap(AbsListView list, int pos) {
    list.performItemClick(list.getChildAt(pos), pos, pos);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void picksPhotosFromAlbumsAndOpensEditor() throws Exception {
    long now = System.currentTimeMillis();
    File[] old = {new File(tmp.getRoot(), "Old/a.jpg"), new File(tmp.getRoot(), "Old/b.jpg")};
    File[] recent = {new File(tmp.getRoot(), "New/c.jpg"), new File(tmp.getRoot(), "New/d.jpg"),
        new File(tmp.getRoot(), "New/e.jpg")};
    // Old photos are one day older (86400000 ms), and recent ones are one second apart with c
    // newest, so New sorts first and its grid reads c, d, e.
    for (File f : old) Device.jpeg(f, 64, 48, Color.RED).setLastModified(now - 86400000L);
    for (int i = 0; i < 3; i++) Device.jpeg(recent[i], 48, 64, Color.BLUE).setLastModified(now - i * 1000L);
    Device.mediaStore(tmp.getRoot());
    Device.grantStorage();
    MyAlbumActivity activity = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    AbsListView albums = activity.findViewById(R.id.listView);
    AbsListView grid = activity.findViewById(R.id.gridView);
    TextView header = activity.findViewById(R.id.textView_header);
    TextView counter = activity.findViewById(R.id.button_footer_count);
    LinearLayout footer = activity.findViewById(R.id.selected_image_linear);

    assertEquals("New", header.getText().toString());
    assertEquals(3, grid.getAdapter().getCount());
    assertEquals(2, albums.getAdapter().getCount());
    assertEquals("New 3 Old 2", text(albums, 0, R.id.textView_path) + " " + text(albums, 0, R.id.textViewCount)
        + " " + text(albums, 1, R.id.textView_path) + " " + text(albums, 1, R.id.textViewCount));

    // With nothing picked, done shows only the select-one toast and starts nothing.
    activity.findViewById(R.id.imageDone).performClick();
    assertEquals(activity.getString(R.string.gallery_select_one), ShadowToast.getTextOfLatestToast());
    assertEquals(null, shadowOf(activity).getNextStartedActivity());

    tap(albums, 1);
    assertEquals("Old", header.getText().toString());
    assertEquals(2, grid.getAdapter().getCount());
    tap(albums, 0);
    assertEquals(3, grid.getAdapter().getCount());

    // grid shows New newest first: c, d, e. Pick d once, then c until the cap.
    tap(grid, 1);
    // One pick of d plus nineteen of c reaches the cap of 20, shown as 20/20 with badges 19 on c
    // and 1 on d.
    for (int i = 0; i < 19; i++) tap(grid, 0);
    assertEquals("20/20", counter.getText().toString());
    assertEquals("19", text(grid, 0, R.id.textViewSelectedItemCount));
    assertEquals("1", text(grid, 1, R.id.textViewSelectedItemCount));
    // A further pick on e is refused with the no-more toast formatted with 20, and the footer
    // stays at 20 entries.
    tap(grid, 2);
    assertEquals(String.format(activity.getString(R.string.gallery_no_more), 20),
        ShadowToast.getTextOfLatestToast());
    assertEquals(20, footer.getChildCount());

    // Footer entry 0 is d (picked first), so entry 1 is a c pick, and removing it leaves 19/20
    // with c's badge at 18.
    footer.getChildAt(1).findViewById(R.id.imageView_delete).performClick();
    assertEquals("19/20", counter.getText().toString());
    assertEquals("18", text(grid, 0, R.id.textViewSelectedItemCount));

    // Done must clear these files from the temp and frame directories, as the final check shows.
    File temp = new File(StorageUtils.getTempDir(activity), "t.jpg");
    File frame = new File(StorageUtils.getFrameDir(activity), ".0.jpg");
    assertTrue(temp.createNewFile() && frame.createNewFile());
    activity.findViewById(R.id.imageDone).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(PhotosEditorActivity.class.getName(), started.getComponent().getClassName());
    // The list follows pick order: d first, then the 18 remaining c picks, 19 paths in all.
    List<String> expected = new ArrayList<>(Collections.nCopies(19, recent[0].getAbsolutePath()));
    expected.set(0, recent[1].getAbsolutePath());
    assertEquals(expected, started.getSerializableExtra("photo_id_list"));
    assertFalse(temp.exists() || frame.exists());
    assertTrue(activity.isFinishing());
  }
}

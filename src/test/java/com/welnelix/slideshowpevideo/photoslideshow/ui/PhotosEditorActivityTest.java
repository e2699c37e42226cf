/*
 * Runs one long scenario on PhotosEditorActivity with a 1600x1200 red photo and a 600x900 blue
 * photo. Loading copies both files into the frame dir. The crop tools, background blur and border
 * are then checked by pixel, and the duration spinner is set. Opening the second photo must
 * rewrite frame 0 from the edited square. Saving must start SelectMusicActivity with square frames
 * and the chosen duration. Helpers read the bitmaps of the crop view and the blurred background,
 * click views and RecyclerView items, and poll with Device.waitFor for up to 20 s for results that
 * come after the call that starts them.
 */
package com.welnelix.slideshowpevideo.photoslideshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelix.slideshowpevideo.photoslideshow.Device;
import com.welnelix.slideshowpevideo.photoslideshow.SelectMusicActivity;
import com.welnelix.slideshowpevideo.photoslideshow.widget.CropView;
import com.zinn.photovideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import config.AppConfig;
import startup.AppInitializer;
import utils.ImageUtils;
import utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosEditorActivityTest {
  private PhotosEditorActivity activity;

  /**
   * The bitmap in the CropView's inner ImageView; the cast throws if its drawable is not a
   * BitmapDrawable.
   */
  private Bitmap shown() {
    CropView crop = activity.findViewById(R.id.img_main);
    return ((BitmapDrawable) crop.getmImageView().getDrawable()).getBitmap();
  }

  private Bitmap background() {
    return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivBackgroundBlur)).getDrawable()).getBitmap();
  }

  private void tap(int id) {
    activity.findViewById(id).performClick();
  }

  private void tapItem(final RecyclerView list, final int position) throws Exception {
    // Waits until the holder exists, because findViewHolderForAdapterPosition gives null for an
    // item that is not laid out yet.
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return list.findViewHolderForAdapterPosition(position) != null;
      }
    });
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
  }

  private static boolean white(int pixel) {
    // Only green is tested: the red and blue photos have almost none, so green above 200 marks a
    // pixel that is not photo.
    return Color.green(pixel) > 200;
  }

  private void waitFor(Callable<Boolean> condition) throws Exception {
    Device.waitFor(condition, 20000);
  }

  @Test
  public void editsEachPhotoSavesFramesAndPassesDuration() throws Exception {
    AppInitializer.init(Robolectric.buildActivity(Activity.class).setup().get());
    File dir = Device.app().getCacheDir();
    final File land = Device.jpeg(new File(dir, "land.jpg"), 1600, 1200, Color.RED);
    final File port = Device.jpeg(new File(dir, "port.jpg"), 600, 900, Color.BLUE);
    Intent intent = new Intent(Device.app(), PhotosEditorActivity.class)
        .putExtra("photo_id_list", new ArrayList<>(Arrays.asList(land.getPath(), port.getPath())));
    activity = Robolectric.buildActivity(PhotosEditorActivity.class, intent).setup().get();
    final File frames = new File(StorageUtils.getFrameDir(activity));
    // Loading is over when the progress bar is gone and .1.jpg has the portrait's exact length,
    // meaning the file was copied unchanged.
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return activity.findViewById(R.id.progressBar).getVisibility() == View.GONE
            && new File(frames, ".1.jpg").length() == port.length();
      }
    });
    assertEquals(land.length(), new File(frames, ".0.jpg").length());
    // The 1600x1200 photo is shown at 1028x771: both sides scaled by 0.6425.
    assertEquals("1028x771", shown().getWidth() + "x" + shown().getHeight());
    // the background's blur leaves the photo itself sharp
    assertTrue(shown().sameAs(ImageUtils.scaleBitmap(BitmapFactory.decodeFile(land.getPath()), 771, 1028)));
    assertNotSame(shown(), background());
    Bitmap blurred = background();
    // Samples 2 px left of the background's centre, a quarter of the way down; green strictly
    // between 40 and 215 shows the colours were mixed there by the blur.
    int edge = blurred.getPixel(blurred.getWidth() / 2 - 2, blurred.getHeight() / 4);
    assertTrue(Color.green(edge) > 40 && Color.green(edge) < 215);
    final ViewGroup footer = activity.findViewById(R.id.selected_image_linear);
    assertEquals(2, footer.getChildCount());
    ViewFlipper panels = activity.findViewById(R.id.view_flipper_editor);
    // The editor opens on panel 7 of the flipper.
    assertEquals(7, panels.getDisplayedChild());

    // tools: fill covers the square, fit leaves bands; rotate swaps sides, flips mirror pixels
    View crop = activity.findViewById(R.id.img_main);
    // Samples y=1 at the top centre, inside the band that fit leaves above a landscape photo.
    tap(R.id.imageScreenIn);
    assertEquals(255, Color.alpha(Device.draw(crop).getPixel(crop.getWidth() / 2, 1)));
    tap(R.id.imageScreenExit);
    assertEquals(0, Color.alpha(Device.draw(crop).getPixel(crop.getWidth() / 2, 1)));
    tap(R.id.imageRotateRight);
    Bitmap b = shown();
    // Rotating right swaps the sides to 771x1028 and leaves white 20 px in from the top-right
    // corner; each flip below moves that white corner to its mirror image, first top-left, then
    // bottom-left.
    assertEquals("771x1028", b.getWidth() + "x" + b.getHeight());
    assertTrue(white(b.getPixel(b.getWidth() - 20, 20)) && !white(b.getPixel(20, 20)));
    tap(R.id.imageFlipH);
    b = shown();
    assertTrue(white(b.getPixel(20, 20)) && !white(b.getPixel(b.getWidth() - 20, 20)));
    tap(R.id.imageFlipV);
    b = shown();
    assertTrue(white(b.getPixel(20, b.getHeight() - 20)) && !white(b.getPixel(20, 20)));
    tap(R.id.imageRotateLeft);
    // Rotating left brings back the original 1028x771 shape.
    assertEquals("1028x771", shown().getWidth() + "x" + shown().getHeight());

    // blur: releasing the slider at 0 blurs at radius 1, so the edge turns sharp
    tap(R.id.iv_blur);
    SeekBar slider = activity.findViewById(R.id.sb_blur);
    slider.setProgress(0);
    // setProgress alone does not call onStopTrackingTouch, so the listener is called directly to
    // apply the blur.
    shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    // At 6 px left of centre the nearly unblurred background is plain white, where the default
    // blur had mixed colours.
    assertTrue(white(background().getPixel(blurred.getWidth() / 2 - 6, blurred.getHeight() / 4)));

    // border: a tap lays it over the square's corner, "none" clears it
    tap(R.id.iv_border);
    final View square = activity.findViewById(R.id.rlMainALl);
    // Corner pixel of rlMainALl before any border; the polls below compare against it.
    final int corner = Device.draw(square).getPixel(2, 2);
    RecyclerView borders = activity.findViewById(R.id.recyclerView_Border);
    Callable<Boolean> shown = new Callable<Boolean>() {
      public Boolean call() {
        return Device.draw(square).getPixel(2, 2) != corner;
      }
    };
    // Item 1 adds a border, item 0 must restore the exact corner at once, and item 1 again sets
    // the colour kept in bordered.
    tapItem(borders, 1);
    waitFor(shown);
    tapItem(borders, 0);
    assertEquals(corner, Device.draw(square).getPixel(2, 2));
    tapItem(borders, 1);
    waitFor(shown);
    final int bordered = Device.draw(square).getPixel(2, 2);

    // back from a panel goes to panel 0
    activity.onBackPressed();
    // Back from a tool panel returns to panel 0 and does not leave the editor.
    assertEquals(0, panels.getDisplayedChild());

    Spinner spinner = activity.findViewById(R.id.spin_img);
    // Ten durations from 0.2 to 4.0 s; position 4 is the one the saved intent reports as "1.5".
    assertEquals(10, spinner.getAdapter().getCount());
    assertEquals("0.2 Sec 4.0 Sec", spinner.getAdapter().getItem(0) + " " + spinner.getAdapter().getItem(9));
    spinner.setSelection(4);

    // thumbnail 1: saves the square over .0.jpg, loads the portrait, rebuilds the thumbnails
    final View oldThumb = footer.getChildAt(0);
    // Length of the unchanged copy, kept to show that the switch rewrites .0.jpg.
    final long copied = new File(frames, ".0.jpg").length();
    footer.getChildAt(1).performClick();
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        // The switch is done when the thumbnails are new views, the portrait is shown 1028 tall
        // and loading has ended.
        return footer.getChildAt(0) != oldThumb && shown().getHeight() == 1028
            && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE;
      }
    });
    // 600 * 1028 / 900 = 685.3, so the width comes out as 685.
    assertEquals(685, shown().getWidth());
    // the border stays with photo 0: photo 1 shows and saves without it, on its own two overlays
    assertNotEquals(bordered, Device.draw(square).getPixel(2, 2));
    // rlMain holds only its two overlays, so nothing from photo 0 is carried over.
    assertEquals(2, ((ViewGroup) activity.findViewById(R.id.rlMain)).getChildCount());
    assertNotEquals(copied, new File(frames, ".0.jpg").length());
    assertEquals(2, footer.getChildCount());

    tap(R.id.llSave);
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return shadowOf(activity).peekNextStartedActivity() != null;
      }
    });
    // getNextStartedActivity also removes the intent from the queue that peekNextStartedActivity
    // reads.
    Intent music = shadowOf(activity).getNextStartedActivity();
    assertEquals(SelectMusicActivity.class.getName(), music.getComponent().getClassName());
    assertEquals("1.5", music.getStringExtra("duration_val"));
    String[] names = frames.list();
    Arrays.sort(names);
    // Only the two hidden frame files are left in the dir.
    assertEquals("[.0.jpg, .1.jpg]", Arrays.toString(names));
    for (String name : names) {
      BitmapFactory.Options o = new BitmapFactory.Options();
      // inJustDecodeBounds reads only the image size; every frame must be AppConfig.size pixels
      // square.
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(new File(frames, name).getPath(), o);
      assertEquals(AppConfig.size + "x" + AppConfig.size, o.outWidth + "x" + o.outHeight);
    }
    int savedCorner = BitmapFactory.decodeFile(new File(frames, ".1.jpg").getPath()).getPixel(2, 2);
    // Frame 1's corner differs from the bordered corner by over 60 in red plus blue, so the border
    // was not saved on photo 1.
    assertTrue(Math.abs(Color.blue(savedCorner) - Color.blue(bordered)) + Math.abs(Color.red(savedCorner) - Color.red(bordered)) > 60);

    // back from panel 0 asks first
    activity.onBackPressed();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the work that the dialog's positive button posted, so that finish has been called
    // before isFinishing is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }
}

/*
 * Drives PhotosEditorActivity's filter, emoji and text tools under Robolectric with native
 * graphics. Each test opens the editor on two generated photos and checks the results by pixels as
 * well as by view state. Every click goes through tap or item, which idle the main looper for a
 * second before and after, so layouts and delayed handlers have run. Stickers are found as the
 * StickerView children of the canvas. A sticker counts as in edit mode when its drawing has some
 * pixel near HANDLE. Both sticker tests end by opening the second photo and waiting until the
 * canvas holds no sticker.
 */
package com.welnelix.slideshowpevideo.photoslideshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelix.slideshowpevideo.photoslideshow.Device;
import com.zinn.photovideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.blur.BlurKit;
import de.hdodenhof.circleimageview.CircleImageView;
import sticker.StickerView;
import utils.StorageUtils;

/** The editor's filter, emoji and text tabs, clicked as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStickersTest {
    /**
     * Colour that inEdit searches for in a drawn sticker; a match means the sticker's edit handles
     * are showing.
     */
    private static final int HANDLE = Color.rgb(220, 40, 40);
    private PhotosEditorActivity activity;
    /**
     * rlMain: stickers are added to it as children, child 0 is read as the filter overlay, and
     * touch events are dispatched to it directly.
     */
    private ViewGroup canvas;

    @Before
    public void start() throws Exception {
        BlurKit.init(Device.app());
        File dir = Device.app().getCacheDir();
        ArrayList<String> photos = new ArrayList<>();
        // A 400x300 blue JPEG and a 300x400 grey JPEG in the cache dir; their paths go in the
        // photo_id_list extra, in this order.
        photos.add(Device.jpeg(new File(dir, "a.jpg"), 400, 300, Color.BLUE).getPath());
        photos.add(Device.jpeg(new File(dir, "b.jpg"), 300, 400, Color.GRAY).getPath());
        Intent intent = new Intent(Device.app(), PhotosEditorActivity.class).putExtra("photo_id_list", photos);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait below.
        activity = Robolectric.buildActivity(PhotosEditorActivity.class, intent).setup().get();
        // Waits up to 10 s for the progress bar to go GONE, which marks the first photo as loaded;
        // until then the canvas may have no size for the touch maths.
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        }, 10000);
        canvas = activity.findViewById(R.id.rlMain);
    }

    @Test
    public void filterGroupsAndOverlay() throws Exception {
        tap(R.id.iv_filter);
        ViewGroup icons = activity.findViewById(R.id.llIcon);
        // Three filter groups; group 0 starts selected, and the selected group carries a
        // colorPrimaryDark border.
        assertEquals(3, icons.getChildCount());
        int marked = activity.getResources().getColor(R.color.colorPrimaryDark);
        assertEquals(marked, ((CircleImageView) icons.getChildAt(0)).getBorderColor());
        // Clicking group 1 must move the border to it and take it off group 0.
        icons.getChildAt(1).performClick();
        settle();
        assertEquals(marked, ((CircleImageView) icons.getChildAt(1)).getBorderColor());
        assertFalse(marked == ((CircleImageView) icons.getChildAt(0)).getBorderColor());
        RecyclerView items = activity.findViewById(R.id.recyclerView_filter);
        // The group holds 24 filters, and the first row's bottom lies within the list's height, so
        // that row is not clipped.
        assertEquals(24, items.getAdapter().getItemCount());
        assertTrue(items.getChildAt(0).getBottom() <= items.getHeight());

        ImageView overlay = (ImageView) canvas.getChildAt(0);
        // Item 1 gives the overlay a picture whose centre is exactly rgb(108, 98, 178), and the
        // overlay is drawn at alpha 0.2.
        assertEquals(Color.rgb(108, 98, 178), overlay(items, 1, overlay));
        assertEquals(0.2f, overlay.getAlpha(), 0.001f);
        // Item 0 clears the filter: the new picture's centre pixel is fully transparent.
        assertEquals(0, Color.alpha(overlay(items, 0, overlay)));
    }

    @Test
    public void emojiStickersSelectDeleteSaveAndClear() throws Exception {
        tap(R.id.iv_emoji);
        // The emoji panel's first child is the grid; performItemClick calls the grid's item
        // listener as a real tap would.
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.frame_emoji)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        // Each click adds one sticker, and only the newest one shows its handles.
        settle();
        List<StickerView> stickers = stickers();
        assertEquals(2, stickers.size());
        StickerView first = stickers.get(0), second = stickers.get(1);
        assertFalse(inEdit(first));
        assertTrue(inEdit(second));

        // Drag the second sticker off the first, then touch the first: edit mode moves to it.
        int w = canvas.getWidth(), h = canvas.getHeight();
        // Both stickers start centred with the second on top, so this touch grabs the second, and
        // the move shifts it a quarter of the canvas right and down, e.g. from 200,150 to 300,225
        // on a 400x300 canvas.
        touch(MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(MotionEvent.ACTION_MOVE, w / 2 + w / 4, h / 2 + h / 4);
        touch(MotionEvent.ACTION_UP, w / 2 + w / 4, h / 2 + h / 4);
        // With the second sticker moved away, a tap at the centre lands on the first one only.
        touch(MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(MotionEvent.ACTION_UP, w / 2, h / 2);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));

        // The first sticker (a third of the canvas, centred) has its delete handle at its corner.
        touch(MotionEvent.ACTION_DOWN, w / 3, h / 3);
        // The tap on the handle removes the first sticker; the moved second one stays.
        touch(MotionEvent.ACTION_UP, w / 3, h / 3);
        assertEquals(1, stickers().size());
        assertTrue(stickers().contains(second));

        // Save writes the frames and then starts the next activity; the wait ends when Robolectric
        // records that start.
        activity.findViewById(R.id.llSave).performClick();
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 10000);
        Bitmap saved = BitmapFactory.decodeFile(StorageUtils.getFrameDir(activity) + "/.0.jpg");
        // Frame 0 keeps the moved emoji's colour at three quarters of the canvas; at the centre,
        // where the deleted sticker was, that colour is absent.
        assertTrue(near(Color.rgb(145, 242, 48), saved.getPixel(w * 3 / 4, h * 3 / 4)));
        assertFalse(near(Color.rgb(145, 242, 48), saved.getPixel(w / 2, h / 2)));

        switchPhotoClearsStickers();
    }

    @Test
    public void textStickerColourFontDoneAndCancel() throws Exception {
        tap(R.id.iv_addtext);
        EditText field = activity.findViewById(R.id.ed_add_text);
        field.setText("Hello");
        RecyclerView colours = activity.findViewById(R.id.recyclerView_color);
        // Colour item 2 turns the field's text pure red.
        item(colours, 2);
        assertEquals(Color.RED, field.getCurrentTextColor());
        Object before = field.getTypeface();
        RecyclerView fonts = activity.findViewById(R.id.recyclerView_font);
        // Font item 1 must give the field a different Typeface object.
        item(fonts, 1);
        assertNotSame(before, field.getTypeface());
        TextView label = (TextView) fonts.getChildAt(0);
        // The first font label's text fits inside its view: the layout height plus the top and
        // bottom padding is no more than the view height.
        assertTrue(label.getLayout().getHeight() + label.getTotalPaddingTop()
                + label.getTotalPaddingBottom() <= label.getHeight());

        // Done turns the text into one sticker and empties the field.
        tap(R.id.iv_done_text);
        assertEquals("", field.getText().toString());
        assertEquals(1, stickers().size());
        // Out of edit mode the red delete handle is hidden: the red left is the text's.
        stickers().get(0).setInEdit(false);
        // With the handles hidden, any red left in the drawing comes from the text itself.
        assertTrue(has(Device.draw(stickers().get(0)), Color.RED));

        // Done on an empty field adds no sticker.
        tap(R.id.iv_done_text);
        assertEquals(1, stickers().size());

        field.setText("Bye");
        // Cancel empties the field and adds nothing.
        tap(R.id.iv_cancel_text);
        assertEquals("", field.getText().toString());
        assertEquals(1, stickers().size());
        switchPhotoClearsStickers();
    }

    /** Stickers belong to the photo they were added on: the next photo starts without them. */
    private void switchPhotoClearsStickers() throws Exception {
        ((ViewGroup) activity.findViewById(R.id.selected_image_linear)).getChildAt(1).performClick();
        // Polls for up to 10 s after clicking thumbnail 1, because the canvas may still hold
        // stickers when the click returns.
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stickers().isEmpty();
            }
        }, 10000);
    }

    /** Idles a second: frames are laid out and TextAddFragment's 500 ms tap guard passes. */
    private void settle() {
        // idleFor runs every main-looper task that falls due within the next second, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(int id) {
        // Settling first lets the view lay out and lets any tap guard expire; settling after runs
        // the work the click posted.
        settle();
        activity.findViewById(id).performClick();
        settle();
    }

    private void item(RecyclerView list, int position) throws Exception {
        settle();
        // findViewHolderForAdapterPosition gives null for an item that is not laid out yet, so the
        // settle before it matters.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Taps a filter item and returns the centre pixel of the overlay's new picture. */
    private int overlay(RecyclerView items, int position, final ImageView view) throws Exception {
        // Keeps the current drawable so that the wait ends only on a new BitmapDrawable, not on
        // the picture already shown.
        final Object old = view.getDrawable();
        item(items, position);
        Device.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() != old && view.getDrawable() instanceof BitmapDrawable;
            }
        }, 10000);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; x and y are in canvas coordinates, since
        // the event goes straight to the canvas.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private List<StickerView> stickers() {
        // Scans only the canvas's direct children, in child order; the emoji test relies on index
        // 0 being the sticker added first.
        List<StickerView> found = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof StickerView) {
                found.add((StickerView) canvas.getChildAt(i));
            }
        }
        return found;
    }

    private boolean inEdit(StickerView sticker) {
        // Settles first so that the drawing shows the latest edit state.
        settle();
        return has(Device.draw(sticker), HANDLE);
    }

    private static boolean has(Bitmap bitmap, int color) {
        // Scans every pixel and returns on the first near match; an empty bitmap gives false.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (near(color, bitmap.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean near(int a, int b) {
        // Alpha is ignored; the sum of red, green and blue differences must be under 40. For
        // example, HANDLE against rgb(200, 50, 40) gives 20 + 10 + 0 = 30, which counts as a
        // match.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }
}

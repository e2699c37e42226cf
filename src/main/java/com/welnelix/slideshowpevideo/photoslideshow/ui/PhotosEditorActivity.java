/*
 * Lets the user edit, one at a time, the photos whose paths arrive in the "photo_id_list" intent
 * extra, then opens SelectMusicActivity with a chosen per-photo duration. onCreate binds the views
 * before initFragments runs, and initFragments reads the extra, adds the hidden tool fragments,
 * builds the thumbnail strip and copies each photo to a numbered file in the frame directory.
 * loadImage decodes a photo into editBitmap for the crop view and into scaledBitmap for the
 * blurred background, while canvasLayout layers borders, a faded background image and stickers.
 * saveChangedImage draws mainLayout into a bitmap, writes it over the numbered file for
 * currentIndex and records that path in photoPaths. It then either opens another photo or starts
 * the next screen. currentIndex, photoPaths, editBitmap, scaledBitmap and loadedPath are the state
 * these steps share.
 */
package com.welnelix.slideshowpevideo.photoslideshow.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;
import emoji.EmojiFragment;
import app.editor.fragments.FilterFragment;
import app.editor.fragments.TextAddFragment;
import model.StickerItem;
import adapters.TextStyleOptions;
import sticker.StickerView;
import app.blur.BlurKit;
import tasks.TaskCallback;
import utils.ImageUtils;
import utils.Logger;
import utils.StorageUtils;
import util.VideoSorter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnelix.slideshowpevideo.photoslideshow.SelectMusicActivity;
import com.welnelix.slideshowpevideo.photoslideshow.BaseActivity;
import com.welnelix.slideshowpevideo.photoslideshow.widget.CropView;
import com.welnelix.slideshowpevideo.photoslideshow.widget.GestureImageView;
import com.zinn.photovideomaker.R;

import java.util.ArrayList;
import java.util.List;

public class PhotosEditorActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PhotosEditorActivity.class.getSimpleName();

    /**
     * Root view whose drawing becomes the saved image. bindViews sizes it to an AppConfig.size
     * square, and saveChangedImage takes the saved bitmap's height from it.
     */
    private RelativeLayout mainLayout;

    /**
     * Path of the photo last picked for display. showFrame, loadFooter and saveChangedImage each
     * overwrite it.
     */
    private String currentPath = "";
    /**
     * Target file for the next write. ImageUtils.saveBitmap's returned path replaces it after a
     * save, and the saveEditedImages loop leaves it at the last copied name.
     */
    private String savePath = "";
    private String outputPath = "";
    private String previewPath = "";


    /**
     * The three tool fragments are added hidden by their setup methods and fetched back by tag
     * when first shown.
     */
    private EmojiFragment emojiFragment;
    /**
     * Displays editBitmap. Rotate, flip, fit and fill all act through it, and its grid is hidden
     * while a gesture is in progress.
     */
    private CropView cropView;
    private TextAddFragment textFragment;
    private FilterFragment filterFragment;

    /**
     * Stickers currently placed on canvasLayout. The list is created in bindViews, so no sticker
     * can be added before bindViews runs. saveChangedImage takes each listed view off canvasLayout
     * when switching photos.
     */
    private List<View> stickerViews;

    /**
     * Tool panels by child index: 0 is the home panel that onBackPressed returns to, then 1 blur,
     * 2 filter, 4 border, 5 emoji, 6 text and 7 tools. bindViews shows child 7 first.
     */
    private ViewFlipper editorFlipper;
    /**
     * Holds one thumbnail per photo, each tagged with its index in photoPaths.
     */
    private LinearLayout footerContainer;

    /**
     * Layer for the two overlays and all stickers. Its width sets the saved bitmap's width.
     */
    private RelativeLayout canvasLayout;
    /**
     * The one sticker in edit mode, or null before any sticker exists. setActiveSticker and the
     * stickers' onStickerSelected callbacks switch it.
     */
    private StickerView activeSticker;


    /**
     * Top overlay that shows the chosen border. loadImage swaps in a fresh empty view for every
     * photo, so a border does not carry over to the next photo.
     */
    private ImageView filterOverlay;
    /**
     * Overlay beneath the border that shows showBackground's image at 0.2 alpha. It is reset to
     * blank_bg whenever a new photo is shown.
     */
    private ImageView frameOverlay;
    /**
     * Paths shown in the thumbnail strip. saveChangedImage replaces an entry with the path of that
     * photo's edited render.
     */
    private ArrayList<String> photoPaths;
    /**
     * Paths that showFrame steps through using frameIndex.
     */
    private ArrayList<String> imagePaths;
    private ArrayList<String> originalPaths;
    /**
     * Mutable ARGB_8888 bitmap that BlurKit blurs in place. applyBlur and initBlur reload it
     * unblurred from loadedPath after each use, so every blur starts from the sharp photo.
     */
    private Bitmap scaledBitmap;
    /**
     * Receives scaledBitmap each time a blur is applied.
     */
    private ImageView blurBackground;
    /**
     * Blur strength, with max 25 set by loadImage. A value is applied only when the user releases
     * the thumb.
     */
    private SeekBar blurSeekBar;
    /**
     * Current photo, with its longer side scaled to 1028. Rotations and flips replace it rather
     * than the original, so successive taps add up.
     */
    private Bitmap editBitmap;
    /**
     * Path most recently passed to loadImage. The decode step and the blur reloads both read it.
     */
    private String loadedPath;
    ProgressDialog imageLoadingDialog;


    /**
     * Horizontal list of border choices, filled by setupBorders.
     */
    private RecyclerView borderRecycler;

    /**
     * Index in photoPaths of the photo on the canvas. saveChangedImage writes the render to this
     * slot and then moves the index to the requested position.
     */
    private int currentIndex = 0;

    ImageView saveButton;
    ImageView backButton, blurButton, filterButton, borderButton;


    ImageView
            emojiButton, addTextButton, toolsButton;

    /**
     * Spinner labels. saveChangedImage sends only the first three characters, e.g. "2.5 Sec" gives
     * "2.5", so every label must begin with a three-character number.
     */
    public static String[] durations = {
            "0.2 Sec",
            "0.5 Sec",
            "0.8 Sec",
            "1.0 Sec",
            "1.5 Sec",
            "2.0 Sec",
            "2.5 Sec",
            "3.0 Sec",
            "3.5 Sec", "4.0 Sec"
    };
    Spinner durationSpinner;
    /**
     * Spinner position. The default 0 picks "0.2 Sec".
     */
    int selectedDuration = 0;


    ImageView screenExitButton, rotateLeftButton, rotateRightButton, flipHorizontalButton, flipVerticalButton, screenInButton;
    /**
     * Border choices for setupBorders. Index 0 is the no-border entry, which clears the overlay
     * instead of loading an image.
     */
    int[] borderDrawables;

    /**
     * setContentView must come before every findViewById. bindViews must run before initFragments,
     * because the first photo load inside initFragments uses canvasLayout, blurBackground and
     * blurSeekBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_test);

        cropView = findViewById(R.id.img_main);
        cropView.fitImage();

        imageLoadingDialog = new ProgressDialog(this);
        imageLoadingDialog.setMessage("Loading...");
        imageLoadingDialog.setCancelable(false);
        // The crop grid is hidden when a gesture starts and shown again when it ends. Ending a
        // gesture also takes the active sticker out of edit mode.
        cropView.getmImageView().setGestureCallback(new GestureImageView.GestureCallback() {
            @Override
            public void onGestureStart() {
                cropView.getmGridView().setShowGrid(false);
            }

            @Override
            public void onGestureEnd() {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                cropView.getmGridView().setShowGrid(true);
            }
        });
        bindViews();
        initFragments();
    }

    /**
     * Next index into imagePaths for showFrame. saveChangedImage resets it to 0 on save-all.
     */
    int frameIndex = 0;


    /**
     * With false, clears the frame overlay, loads imagePaths[frameIndex] and advances frameIndex:
     * from 0 it loads the first path and leaves frameIndex at 1. With true, only currentPath is
     * updated. frameIndex must be below imagePaths.size(), because ArrayList.get throws otherwise.
     */
    private void showFrame(boolean bitmapAlreadyLoaded) {

        currentPath = imagePaths.get(frameIndex);
        Log.e(TAG, "nextFrame: file path = " + currentPath);

        if (!bitmapAlreadyLoaded) {
            Logger.log(frameIndex + ". filePathNew: " + currentPath);

            if (frameOverlay != null) {
                frameOverlay.setImageResource(R.drawable.blank_bg);
            }

            if (currentPath != null) {
                loadImage(currentPath);
            }

            frameIndex++;
        }

    }

    /**
     * Bound to the screen-exit button and calls fitImage. zoomIn, bound to the screen-in button,
     * calls fillImage instead.
     */
    private void resetCrop() {
        cropView.fitImage();
    }

    /**
     * The null check covers taps made before loadImage has produced editBitmap. Each tap turns the
     * current bitmap by another quarter, so two taps give 180 degrees. rotateRight is the same
     * with +90.
     */
    private void rotateLeft() {
        if (editBitmap != null) {
            editBitmap = ImageUtils.rotate(editBitmap, -90f);
            cropView.setImageBitmap(editBitmap);
        }
    }

    private void rotateRight() {
        if (editBitmap != null) {
            editBitmap = ImageUtils.rotate(editBitmap, 90f);
            cropView.setImageBitmap(editBitmap);
        }
    }

    private void zoomIn() {
        cropView.fillImage();
    }

    /**
     * Guarded like the rotations. The flipped bitmap replaces editBitmap and is shown immediately
     * in the crop view.
     */
    private void flipHorizontal() {
        if (editBitmap != null) {
            editBitmap = ImageUtils.flipHorizontal(editBitmap);
            cropView.setImageBitmap(editBitmap);
        }
    }

    private void flipVertical() {
        if (editBitmap != null) {
            editBitmap = ImageUtils.flipVertical(editBitmap);
            cropView.setImageBitmap(editBitmap);
        }
    }

    /**
     * Keeps at most one sticker in edit mode. sticker must be non-null, because setInEdit(true) is
     * called on it.
     */
    private void setActiveSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        activeSticker.setInEdit(true);
    }

    /**
     * Called with the seek bar's value when the user releases it, from 1 to 25, because
     * onStopTrackingTouch raises 0 to 1.
     */
    private void applyBlur(int value) {
        // Blurs in place, then reloads an unblurred copy for the next change
        BlurKit.getInstance().blur(scaledBitmap, value);
        blurBackground.setImageBitmap(scaledBitmap);
        scaledBitmap = ImageUtils.loadSampledBitmap(loadedPath, AppConfig.size);
    }

    /**
     * Builds the thumbnail strip from the intent's list and sets currentIndex to 0, so the first
     * save writes photo 0. Each thumbnail gets a ThumbnailThreadClickListener.
     */
    private void loadFooter() {
        Intent intent = getIntent();
        footerContainer.removeAllViews();
        currentIndex = 0;
        // Read from the same extra as imagePaths in readIntentPhotos.
        photoPaths = (ArrayList<String>) intent.getSerializableExtra("photo_id_list");
        for (int i = 0; i < photoPaths.size(); i++) {
            currentPath = photoPaths.get(i);
            View footer = LayoutInflater.from(this).inflate(R.layout.editor_footer, null);
            ImageView imageView = footer.findViewById(R.id.imageView);
            // Both Glide caches are skipped, so a file rewritten under the same path, as the
            // numbered frame files are, is read again instead of served stale from cache.
            Glide.with(this).load(this.currentPath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).apply(new RequestOptions().skipMemoryCache(true)).into(imageView);
            footerContainer.addView(footer);
            // The tag is the index that the click handler passes to saveChangedImage as position.
            footer.setTag(i);
            footer.setOnClickListener(new ThumbnailThreadClickListener(this, footer));
        }
    }

    /**
     * Builds the same strip as loadFooter but from the current photoPaths, so edited photos show
     * their saved renders. Clicks here go through FooterClickListener, which runs on the UI
     * thread.
     */
    public void reloadFooter() {
        footerContainer.removeAllViews();
        for (int i = 0; i < photoPaths.size(); i++) {
            View footer = LayoutInflater.from(this).inflate(R.layout.editor_footer, null);
            ImageView imageView = footer.findViewById(R.id.imageView);
            Glide.with(this).load(photoPaths.get(i)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).apply(new RequestOptions().skipMemoryCache(true)).into(imageView);
            footerContainer.addView(footer);
            footer.setTag(i);
            footer.setOnClickListener(new FooterClickListener(this, footer));
        }

    }
    /**
     * position is the photo to open next; isSaveAll true instead starts SelectMusicActivity. E.g.
     * while editing photo 0, tapping thumbnail 2 renders the canvas to the photo-0 file, points
     * photoPaths[0] at it, sets currentIndex to 2 and loads photoPaths[2]. The active sticker
     * leaves edit mode before the render is taken.
     */
    final void saveChangedImage(final int position, final boolean isSaveAll) {
        Log.e(TAG, "Jordan SavechangedImage: "+isSaveAll );
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        showProcessing();
        // E.g. currentIndex 2 gives "<frame dir>/.2.jpg", the same name saveEditedImages copied that
        // photo to, so the copy is overwritten.
        savePath = StorageUtils.getFrameDir(this) + "/." + currentIndex + ".jpg";
        Logger.log("filePathSave: "+savePath);
        executeTask(new TaskCallback() {
            @Override
            public void onRun() {
                try {
                    // mainLayout.draw paints the view and its children into the bitmap, so the
                    // overlays and stickers are flattened into the saved photo. The width comes
                    // from canvasLayout and the height from mainLayout.
                    Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    mainLayout.draw(canvas);
                    // photoPaths records the path that saveBitmap returns, not necessarily the
                    // requested name.
                    savePath = ImageUtils.saveBitmap(savePath, bitmap);
                    // currentIndex moves to position only after the save succeeds; on an exception
                    // it keeps its old value, yet onEnd still loads position.
                    photoPaths.set(currentIndex, savePath);
                    Log.e("Jordan", "path is " + photoPaths.get(currentIndex));
                    currentIndex = position;
                    Log.e("previous pos changed", "Index is "+currentIndex );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd(boolean cancelled) {
                hideProcessing();
                if (isSaveAll) {

                    // frameIndex resets so that a later showFrame starts again at the first path.
                    frameIndex = 0;
                    // Label of the chosen spinner entry; e.g. position 3 gives "1.0 Sec", which is
                    // sent as "1.0".
                    String itemSelected = durationSpinner.getAdapter().getItem(selectedDuration).toString().trim();
                    Intent intent = new Intent(PhotosEditorActivity.this, SelectMusicActivity.class);
                    intent.putExtra("duration_val", itemSelected.substring(0, 3));

                    // The activity is not finished here, so it stays on the back stack beneath
                    // SelectMusicActivity.
                    startActivity(intent);
                } else {
                    Log.e("position new changed", "Index is "+position );
                    if (frameOverlay != null) {
                        frameOverlay.setImageResource(R.drawable.blank_bg);
                    }
                    // These stickers belonged to the previous photo and were drawn into its
                    // render, so they come off the canvas before the next photo appears.
                    for (View view : stickerViews) {
                        canvasLayout.removeView(view);
                    }

                    // photoPaths may already hold a saved render for position, so revisiting an
                    // edited photo loads the edited version.
                    currentPath = photoPaths.get(position);
                    if (currentPath != null) {
                        loadImage(currentPath);
                    }
                    // Rebuilds the thumbnails so that the photo just saved shows its render.
                    reloadFooter();
                }
            }
        });
    }

    /**
     * Loads the intent's list into imagePaths and shows its first photo. If the intent or the
     * extra is missing, the activity finishes.
     */
    private void readIntentPhotos() {
        Intent intent = getIntent();
        if (intent != null) {
            imagePaths = (ArrayList<String>) intent.getSerializableExtra("photo_id_list");
            originalPaths = (ArrayList<String>) intent.getSerializableExtra("photo_id_list");
            if (imagePaths != null) {
                showFrame(false);
                return;
            }
        }
        finish();
    }

    /**
     * Fills borderRecycler from borderDrawables. Choosing index i above 0 loads borderDrawables[i]
     * as a bitmap through Glide into filterOverlay, using whichever overlay view exists when the
     * bitmap arrives. Index 0 makes the overlay transparent.
     */
    private void setupBorders() {
        borderDrawables = new int[]{R.drawable.icon_none, R.drawable.border_1, R.drawable.border_2, R.drawable.border_27, R.drawable.border_28,
                R.drawable.border_3, R.drawable.border_9, R.drawable.border_15, R.drawable.border_21, R.drawable.border_29,
                R.drawable.border_4, R.drawable.border_10, R.drawable.border_16, R.drawable.border_22, R.drawable.border_30, R.drawable.border_5,
                R.drawable.border_11, R.drawable.border_17, R.drawable.border_23, R.drawable.border_31, R.drawable.border_6, R.drawable.border_12,
                R.drawable.border_18, R.drawable.border_24, R.drawable.border_32, R.drawable.border_7, R.drawable.border_13, R.drawable.border_19,
                R.drawable.border_25, R.drawable.border_33, R.drawable.border_8, R.drawable.border_14, R.drawable.border_20, R.drawable.border_26,
                R.drawable.border_34};
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        int selectedColor = getResources().getColor(R.color.bottom_menu_popup);
        int unselectedColor = getResources().getColor(R.color.colorPrimaryDark);


        TextStyleOptions textStyleOptions = new TextStyleOptions(this, borderDrawables, new TextStyleOptions.TextOptionListener() {
            @Override
            public void onOptionSelected(int index) {
                Logger.logError(TAG, "---- filter >> index: " + index);
                if (index > 0) {
                    // Apply a border
                    Glide.with(PhotosEditorActivity.this).asBitmap().load(borderDrawables[index]).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            filterOverlay.setImageBitmap(resource);
                        }
                    });

                } else if (index == 0) {
                    filterOverlay.setImageResource(android.R.color.transparent);
                }
            }
        }, selectedColor, unselectedColor, false, true);
        borderRecycler.setLayoutManager(linearLayoutManager);
        borderRecycler.setAdapter(textStyleOptions);
        borderRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Decodes filePath and scales it so the longer side is 1028, keeping the ratio with integer
     * division. E.g. 4000x3000 targets width 1028 and height 771, and 3000x4000 targets width 771
     * and height 1028. A mutable copy is kept for blurring.
     */
    private void loadImage(final String filePath) {
        // Stored in a field because onRun and the later blur reloads read the path after this
        // method returns.
        this.loadedPath = filePath;
        // Shown now and hidden again in onEnd.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        executeTask(new TaskCallback() {
            @Override
            public void onRun() {
                editBitmap = BitmapFactory.decodeFile(loadedPath);
                //scale the bitmap
                int width = editBitmap.getWidth();
                int height = editBitmap.getHeight();
                int desiredWidth = 1028;
                int desiredHeight = 1028;
                if (width >= height) {
                    desiredHeight = (desiredWidth * editBitmap.getHeight()) / editBitmap.getWidth();
                } else {
                    desiredWidth = (desiredHeight * editBitmap.getWidth()) / editBitmap.getHeight();
                }

                editBitmap = ImageUtils.scaleBitmap(editBitmap, desiredHeight, desiredWidth);
                // A copy, so the in-place blur of the background leaves the photo itself sharp.
                scaledBitmap = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            @Override
            public void onEnd(boolean cancelled) {
                // The crop view and the background first get the sharp photo. initBlur then
                // replaces the background with a blurred copy.
                cropView.setImageBitmap(editBitmap);
                blurBackground.setImageBitmap(editBitmap);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // The bar starts at its maximum, 25, which matches initBlur's closing
                // applyBlur(25).
                blurSeekBar.setMax(25);
                blurSeekBar.setProgress(25);
                initBlur(1);
                // Each photo load installs a new listener that replaces the previous one. Blur is
                // applied only on release, not while dragging.
                blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // This id always matches here, because the listener is only ever set on
                        // blurSeekBar.
                        if (seekBar.getId() == R.id.sb_blur) {
                            int blurValue = seekBar.getProgress();
                            if (blurValue > 0) {
                                applyBlur(blurValue);
                            } else {
                                applyBlur(1);
                            }
                        }
                    }
                });
            }
        });
        // Every call replaces the previous photo's pair with a new pair of AppConfig.size squares
        // at 0,0. filterOverlay is added second, so borders draw above the frame.
        canvasLayout.removeView(frameOverlay);
        canvasLayout.removeView(filterOverlay);
        frameOverlay = VideoSorter.createImageView(this, 0, 0, AppConfig.size, AppConfig.size);
        canvasLayout.addView(frameOverlay);
        filterOverlay = VideoSorter.createImageView(this, 0, 0, AppConfig.size, AppConfig.size);
        canvasLayout.addView(filterOverlay);
    }


    /**
     * Order matters. readIntentPhotos must fill imagePaths before the first photo loads. The
     * fragments are added hidden for later tag lookups. loadFooter sets photoPaths and
     * currentIndex, and saveEditedImages needs photoPaths.
     */
    private void initFragments() {
        readIntentPhotos();
        setupFilterFragment();
        setupBorders();
        setupEmojiFragment();
        setupTextFragment();
        loadFooter();
        saveEditedImages();
    }

    /**
     * Added hidden under the tag "Text" so that showTextFragment can look it up.
     */
    public void setupTextFragment() {
        this.textFragment = new TextAddFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.frame_text, this.textFragment, "Text");
        beginTransaction.hide(this.textFragment);
        beginTransaction.commit();
    }

    /**
     * Runs the applyBlur sequence with progressValue, then applyBlur(25) so the background ends at
     * the seek bar's starting value.
     */
    public void initBlur(int progressValue) {
        BlurKit.getInstance().blur(scaledBitmap, progressValue);
        blurBackground.setImageBitmap(scaledBitmap);
        scaledBitmap = ImageUtils.loadSampledBitmap(loadedPath, AppConfig.size);
        applyBlur(25);
    }

    /**
     * Added hidden under the tag "Emoji" for showEmojiFragment.
     */
    public void setupEmojiFragment() {
        this.emojiFragment = new EmojiFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.frame_emoji, this.emojiFragment, "Emoji");
        beginTransaction.hide(this.emojiFragment);
        beginTransaction.commit();
    }

    /**
     * Added hidden under the tag "Filter" for showFilterFragment.
     */
    public void setupFilterFragment() {
        this.filterFragment = new FilterFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.frame_filter, this.filterFragment, "Filter");
        beginTransaction.hide(this.filterFragment);
        beginTransaction.commit();
    }

    /**
     * Loads drawableId through Glide and shows it on frameOverlay at 0.2 alpha. The next photo
     * switch resets that overlay to blank_bg.
     */
    public void showBackground(int drawableId) {
        Glide.with(this).asBitmap().load(drawableId).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                frameOverlay.setImageBitmap(resource);
                frameOverlay.setAlpha(0.2f);
            }
        });
    }

    /**
     * Snapshots the EditText into a bitmap and adds it to canvasLayout as a new active sticker.
     * Empty text does nothing.
     */
    public void addTextSticker(final EditText editText) {
        if (editText.getText().toString().length() != 0) {
            int width = editText.getWidth();
            int height = editText.getHeight();
            // Clears the background, cursor, error and selection so that the snapshot shows only
            // the typed text.
            editText.setBackgroundColor(getResources().getColor(R.color.app_tranparent));
            editText.setCursorVisible(false);
            editText.setSelectAllOnFocus(false);
            editText.setError(null);
            editText.setSelected(false);
            editText.clearComposingText();

            // Create a Bitmap with the correct dimensions
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Lays the view out at 0,0 with its current size so that it draws at the bitmap's
            // origin.
            editText.layout(0, 0, editText.getWidth(), editText.getHeight());
            editText.draw(canvas);
            final StickerView stickerView = new StickerView(this, false);
            stickerView.setStickerImage(ImageUtils.createStickerBitmap(bitmap, 1), VideoSorter.getBorderDrawable(this));
            // -1, -1 is MATCH_PARENT for both sides, so the sticker view covers canvasLayout.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            // Add StickerView to the RelativeLayout
            stickerViews.add(stickerView);
            canvasLayout.addView(stickerView, layoutParams);

            // item keeps the first sticker view and its bitmap, so the listener can later remove
            // that exact view.
            final StickerItem item = new StickerItem(stickerView, bitmap);

            setActiveSticker(stickerView);

            // The listener is attached after setActiveSticker, so activeSticker is non-null
            // whenever onStickerSelected runs.
            stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                @Override
                public void onStickerReplaced(StickerView stickerView) {
                    // Swaps item's view for the replacement in both canvasLayout and stickerViews,
                    // using the same full-size params.
                    canvasLayout.removeView(item.sticker);
                    stickerViews.remove(item.sticker);
                    stickerViews.add(stickerView);
                    canvasLayout.addView(stickerView, layoutParams);
                }

                @Override
                public void onStickerDeleted() {
                    stickerViews.remove(item.sticker);
                    canvasLayout.removeView(item.sticker);

                }

                @Override
                public void onStickerSelected(StickerView stickerView) {
                    // Moves edit mode from the previously active sticker to the one that was
                    // tapped.
                    activeSticker.setInEdit(false);
                    activeSticker = stickerView;
                    activeSticker.setInEdit(true);
                }
            });
        }
    }

    /**
     * drawableId is a drawable resource id; the sticker fills canvasLayout. If setImageResource
     * throws, the error is logged and the sticker is never added.
     */
    public void addStickerView(int drawableId) {

        final StickerView mSticker = new StickerView(this);
        try {
            mSticker.setImageResource(drawableId);
            mSticker.setOperationListener(new StickerView.StickerOperationListener() {
                @Override
                public void onStickerReplaced(StickerView stickerView) {
                }

                @Override
                public void onStickerDeleted() {
                    // Removes the sticker from the list and from the canvas, so a later photo
                    // switch does not touch it again.
                    stickerViews.remove(mSticker);
                    canvasLayout.removeView(mSticker);
                }

                @Override
                public void onStickerSelected(StickerView stickerView) {
                    activeSticker.setInEdit(false);
                    activeSticker = stickerView;
                    activeSticker.setInEdit(true);
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            stickerViews.add(mSticker);
            canvasLayout.addView(mSticker, layoutParams);
            setActiveSticker(mSticker);
        } catch (Exception e) {
            Logger.logError(TAG, "-- error resize bitmap  in addStickerView function");
        }
    }

    /**
     * Shows the fragment only when it is not already visible. The tag lookup returns the instance
     * that setupTextFragment added.
     */
    public void showTextFragment() {
        if (!this.textFragment.getShown()) {
            this.textFragment = (TextAddFragment) getSupportFragmentManager().findFragmentByTag("Text");
            this.textFragment.showFragment();
        }
    }

    /**
     * Same pattern as showTextFragment, for the fragment added under the tag "Filter".
     */
    public void showFilterFragment() {
        if (!this.filterFragment.getShown()) {
            this.filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag("Filter");
            this.filterFragment.showFragment();
        }
    }

    /**
     * Same pattern, for the fragment added under the tag "Emoji".
     */
    public void showEmojiFragment() {
        if (!this.emojiFragment.isShown()) {
            this.emojiFragment = (EmojiFragment) getSupportFragmentManager().findFragmentByTag("Emoji");
            this.emojiFragment.showFragment();
        }
    }

    public void showEditorHome() {
        editorFlipper.setDisplayedChild(0);
    }

    /**
     * From any tool panel, back returns to child 0. Only from child 0 does the confirmation dialog
     * appear, and Yes finishes the activity. Because bindViews starts on child 7, the first back
     * press only switches panels.
     */
    @Override
    public void onBackPressed() {
        if (this.editorFlipper.getDisplayedChild() != 0) {
            showEditorHome();
        }

        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you wish to go back to home screen?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();

                }
            });
            builder.show();
        }
    }



    /**
     * Only the save and back buttons are registered with this activity's onClick here.
     * stickerViews is created here, so sticker methods depend on this having run.
     */
    public void bindViews() {
        saveButton = findViewById(R.id.llSave);
        saveButton.setOnClickListener(this);
        backButton = findViewById(R.id.imageBack);
        backButton.setOnClickListener(this);
        durationSpinner = findViewById(R.id.spin_img);
        mainLayout = findViewById(R.id.rlMainALl);


        // The square size means a saved render is AppConfig.size high.
        mainLayout.getLayoutParams().width = AppConfig.size;
        mainLayout.getLayoutParams().height = AppConfig.size;

        canvasLayout = findViewById(R.id.rlMain);
        editorFlipper = findViewById(R.id.view_flipper_editor);
        editorFlipper.setDisplayedChild(7);
        borderRecycler = findViewById(R.id.recyclerView_Border);
        blurBackground = findViewById(R.id.ivBackgroundBlur);
        blurSeekBar = findViewById(R.id.sb_blur);
        footerContainer = findViewById(R.id.selected_image_linear);
        blurButton = findViewById(R.id.img_blur);
        filterButton = findViewById(R.id.img_filter);
        borderButton = findViewById(R.id.img_border);
        emojiButton = findViewById(R.id.img_emoji);
        addTextButton = findViewById(R.id.img_addtext);
        toolsButton = findViewById(R.id.img_tools);
        screenExitButton = findViewById(R.id.imageScreenExit);
        rotateLeftButton = findViewById(R.id.imageRotateLeft);
        rotateRightButton = findViewById(R.id.imageRotateRight);
        flipHorizontalButton = findViewById(R.id.imageFlipH);
        flipVerticalButton = findViewById(R.id.imageFlipV);
        screenInButton = findViewById(R.id.imageScreenIn);
        stickerViews = new ArrayList<>();

        // Only the spinner position is stored; it is turned into a duration string at save time.
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDuration = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        ArrayAdapter<String> durationAdapter
                = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                durations);

        durationAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        durationSpinner.setAdapter(durationAdapter);


    }

    /**
     * Save passes currentIndex as position, so the render is written and the same index stays
     * current before SelectMusicActivity starts. The tool cases highlight their own icon, reset
     * the other five and flip to the matching panel; filter, emoji and text also show their
     * fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSave:
                saveChangedImage(currentIndex, true);
                break;


            case R.id.iv_blur:
                blurButton.setImageResource(R.drawable.ic_blur_press);
                filterButton.setImageResource(R.drawable.ic_filter);
                borderButton.setImageResource(R.drawable.ic_border);
                emojiButton.setImageResource(R.drawable.ic_emoji);
                addTextButton.setImageResource(R.drawable.ic_text);
                toolsButton.setImageResource(R.drawable.ic_tools);
                editorFlipper.setDisplayedChild(1);

                break;

            case R.id.iv_filter:
                filterButton.setImageResource(R.drawable.ic_filter_press);
                blurButton.setImageResource(R.drawable.ic_blur);
                borderButton.setImageResource(R.drawable.ic_border);
                emojiButton.setImageResource(R.drawable.ic_emoji);
                addTextButton.setImageResource(R.drawable.ic_text);
                toolsButton.setImageResource(R.drawable.ic_tools);
                editorFlipper.setDisplayedChild(2);
                showFilterFragment();
                break;

            case R.id.iv_border:
                borderButton.setImageResource(R.drawable.ic_border_press);
                filterButton.setImageResource(R.drawable.ic_filter);
                blurButton.setImageResource(R.drawable.ic_blur);
                emojiButton.setImageResource(R.drawable.ic_emoji);
                addTextButton.setImageResource(R.drawable.ic_text);
                toolsButton.setImageResource(R.drawable.ic_tools);
                editorFlipper.setDisplayedChild(4);

                break;

            case R.id.iv_emoji:
                emojiButton.setImageResource(R.drawable.ic_emoji_press);
                borderButton.setImageResource(R.drawable.ic_border);
                filterButton.setImageResource(R.drawable.ic_filter);
                blurButton.setImageResource(R.drawable.ic_blur);
                addTextButton.setImageResource(R.drawable.ic_text);
                toolsButton.setImageResource(R.drawable.ic_tools);
                editorFlipper.setDisplayedChild(5);
                showEmojiFragment();
                break;

            case R.id.iv_addtext:
                addTextButton.setImageResource(R.drawable.ic_text_press);
                emojiButton.setImageResource(R.drawable.ic_emoji);
                borderButton.setImageResource(R.drawable.ic_border);
                filterButton.setImageResource(R.drawable.ic_filter);
                blurButton.setImageResource(R.drawable.ic_blur);
                toolsButton.setImageResource(R.drawable.ic_tools);
                editorFlipper.setDisplayedChild(6);
                showTextFragment();
                break;

            case R.id.iv_tools:
                toolsButton.setImageResource(R.drawable.ic_tools_press);
                addTextButton.setImageResource(R.drawable.ic_text);
                emojiButton.setImageResource(R.drawable.ic_emoji);
                borderButton.setImageResource(R.drawable.ic_border);
                filterButton.setImageResource(R.drawable.ic_filter);
                blurButton.setImageResource(R.drawable.ic_blur);
                editorFlipper.setDisplayedChild(7);

                break;


            case R.id.imageBack:
                onBackPressed();
                break;

            // Each of the six transform cases highlights only its own icon, resets the others and
            // then acts on the crop view or on editBitmap.
            case R.id.imageScreenExit:
                flipVerticalButton.setImageResource(R.drawable.ic_flip_v_white);
                flipHorizontalButton.setImageResource(R.drawable.ic_flip_h_white);
                rotateRightButton.setImageResource(R.drawable.ic_rotate_right_white);
                rotateLeftButton.setImageResource(R.drawable.ic_rotate_left_white);
                screenExitButton.setImageResource(R.drawable.ic_fullscreen_exit_white_press);
                screenInButton.setImageResource(R.drawable.ic_fullscreen_white);
                resetCrop();
                break;

            case R.id.imageRotateLeft:
                flipVerticalButton.setImageResource(R.drawable.ic_flip_v_white);
                flipHorizontalButton.setImageResource(R.drawable.ic_flip_h_white);
                rotateRightButton.setImageResource(R.drawable.ic_rotate_right_white);
                rotateLeftButton.setImageResource(R.drawable.ic_rotate_left_white_press);
                screenExitButton.setImageResource(R.drawable.ic_fullscreen_exit_white);
                screenInButton.setImageResource(R.drawable.ic_fullscreen_white);
                rotateLeft();
                break;

            case R.id.imageRotateRight:
                flipVerticalButton.setImageResource(R.drawable.ic_flip_v_white);
                flipHorizontalButton.setImageResource(R.drawable.ic_flip_h_white);
                rotateRightButton.setImageResource(R.drawable.ic_rotate_right_white_press);
                rotateLeftButton.setImageResource(R.drawable.ic_rotate_left_white);
                screenExitButton.setImageResource(R.drawable.ic_fullscreen_exit_white);
                screenInButton.setImageResource(R.drawable.ic_fullscreen_white);
                rotateRight();
                break;

            case R.id.imageFlipH:
                flipVerticalButton.setImageResource(R.drawable.ic_flip_v_white);
                flipHorizontalButton.setImageResource(R.drawable.ic_flip_h_white_press);
                rotateRightButton.setImageResource(R.drawable.ic_rotate_right_white);
                rotateLeftButton.setImageResource(R.drawable.ic_rotate_left_white);
                screenExitButton.setImageResource(R.drawable.ic_fullscreen_exit_white);
                screenInButton.setImageResource(R.drawable.ic_fullscreen_white);
                flipHorizontal();
                break;

            case R.id.imageFlipV:
                flipVerticalButton.setImageResource(R.drawable.ic_flip_v_white_press);
                flipHorizontalButton.setImageResource(R.drawable.ic_flip_h_white);
                rotateRightButton.setImageResource(R.drawable.ic_rotate_right_white);
                rotateLeftButton.setImageResource(R.drawable.ic_rotate_left_white);
                screenExitButton.setImageResource(R.drawable.ic_fullscreen_exit_white);
                screenInButton.setImageResource(R.drawable.ic_fullscreen_white);
                flipVertical();
                break;

            case R.id.imageScreenIn:
                flipVerticalButton.setImageResource(R.drawable.ic_flip_v_white);
                flipHorizontalButton.setImageResource(R.drawable.ic_flip_h_white);
                rotateRightButton.setImageResource(R.drawable.ic_rotate_right_white);
                rotateLeftButton.setImageResource(R.drawable.ic_rotate_left_white);
                screenExitButton.setImageResource(R.drawable.ic_fullscreen_exit_white);
                screenInButton.setImageResource(R.drawable.ic_fullscreen_white_press);
                zoomIn();
                break;

            default:
                break;
        }
    }

    /**
     * Copies every selected photo into the frame directory
     */
    private void saveEditedImages() {
        Log.e(TAG, "Jordan editedImageLoad: " );
        showProcessing();
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        // Runs once from initFragments, so before any edit every photo i has its ".i.jpg" copy,
        // which saveChangedImage later overwrites. With three photos the files are .0.jpg, .1.jpg
        // and .2.jpg.
        executeTask(new TaskCallback() {
            @Override
            public void onRun() {
                for (int i = 0; i < photoPaths.size(); i++) {
                    // E.g. i = 0 gives "<frame dir>/.0.jpg", the same name saveChangedImage later
                    // writes for photo 0.
                    savePath = StorageUtils.getFrameDir(PhotosEditorActivity.this) + "/." + i + ".jpg";
                    StorageUtils.copyFile(photoPaths.get(i), savePath);
                }
            }

            @Override
            public void onEnd(boolean cancelled) {
                hideProcessing();
            }
        });
    }

}

/*
 * Lets the user browse device images grouped by MediaStore bucket and pick up to twenty of them,
 * in order and with repeats, then hands their file paths to PhotosEditorActivity. loadAlbums
 * builds one Album per bucket plus a trailing entry that holds album summary Photos. setupList
 * shows those summaries in the list, and selectAlbum points the grid's PhotoGridAdapter at one
 * album's photos. Each photo tap appends an id and an orientation to selectedIds and
 * selectedOrientations and adds a thumbnail to selectedImageContainer; a delete tap removes the
 * same slot from all three. Confirming turns the lists into arrays and passes them through the
 * SelectionCallback, whose onConfirm stores the ids and launches the editor.
 */
package com.welnelix.slideshowpevideo.photoslideshow.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.welnelix.slideshowpevideo.photoslideshow.BaseActivity;
import com.welnelix.slideshowpevideo.photoslideshow.ui.PhotosEditorActivity;
import com.zinn.photovideomaker.R;

import model.Album;
import model.Photo;

import java.util.ArrayList;
import java.util.List;

import utils.ScreenUtils;
import utils.StorageUtils;

/**
 * Gallery View
 */
public class MyAlbumActivity extends BaseActivity
    implements AdapterView.OnItemClickListener, View.OnClickListener {
  /**
   * Limit on footer thumbnails, repeats included, and the denominator of the footer counter, for
   * example 3/20.
   */
  private static final int MAX_SELECT_COUNT = 20;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_galleryview);
    selectedImageContainer = findViewById(R.id.selected_image_linear);
    headerText = findViewById(R.id.textView_header);
    footerCountButton = findViewById(R.id.button_footer_count);
    footerCountButton.setOnClickListener(this);
    backButton = findViewById(R.id.imageBack);
    backButton.setOnClickListener(this);
    doneButton = findViewById(R.id.imageDone);
    doneButton.setOnClickListener(this);
    headerText.setSelected(true);
    loadInterstitialAd(true);
    // resetSelection must run before setupList: it sets selectMode to true, and setupList's call
    // to selectAlbum(0) then clears it and shows the first album's photos.
    resetSelection();
    loadAlbums();
    setupList();
    setSelectionListener(createSelectionListener());
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // In select mode, position indexes the summary entries, which follow the order of albums, so
    // the grid switches to that album and leaves select mode; after that, position indexes photos
    // of currentAlbum.
    if (selectMode) {
      photoAdapter.items = albums.get(position).photos;
      photoAdapter.notifyDataSetChanged();
      albumListView.smoothScrollToPosition(0);
      selectMode = false;
      currentAlbum = position;
      headerText.setText(albums.get(position).name);
    } else {
      int currentItemId;
      // The limit counts footer thumbnails, so a photo picked twice uses two of the twenty slots.
      if (selectedImageContainer.getChildCount() >= MAX_SELECT_COUNT) {
        Toast toast = Toast.makeText(this, String.format(getString(R.string.gallery_no_more),
            MAX_SELECT_COUNT), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
        return;
      }
      @SuppressLint({"InflateParams"})
      View selectedImageItemView =
          LayoutInflater.from(this).inflate(R.layout.gallery_footer_itemview, null);
      ImageView deleteImageView =
          selectedImageItemView.findViewById(R.id.imageView_delete);
      deleteImageView.setOnClickListener(this);
      ImageView thumbnailImageView = selectedImageItemView.findViewById(R.id.imageView);
      // Id and orientation come from the album's parallel lists at the tapped position and are
      // appended in the same order as the thumbnail added below, which keeps the three collections
      // index-aligned.
      currentItemId = albums.get(currentAlbum).photoIds.get(position);
      selectedIds.add(currentItemId);
      selectedOrientations.add(albums.get(currentAlbum).orientations.get(position));

      Uri selectedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long
          .toString(currentItemId));
      String path = StorageUtils.getPathFromUri(this, selectedUri);

      Glide
              .with(this)
              .load(path)
              .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
              .transition(DrawableTransitionOptions.withCrossFade())
              .into(thumbnailImageView);

      selectedImageContainer.addView(selectedImageItemView);
      footerCountButton.setText(selectedImageContainer.getChildCount() + "/" +
          MAX_SELECT_COUNT);
      // selectedCount lives on the Photo held in albums, so it survives album switches; the tapped
      // cell's badge is set directly instead of refreshing the adapter.
      photoAdapter.items.get(position).selectedCount++;
      TextView count =
          view.findViewById(R.id.textViewSelectedItemCount);
      count.setText(photoAdapter.items.get(position).selectedCount + "");
      if (count.getVisibility() == View.INVISIBLE) {
        count.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // onCancel is called only while summaries are shown; the listener from createSelectionListener
    // does nothing in it.
    if (selectMode) {
      selectionListener.onCancel();
    }
    super.onBackPressed();
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imageView_delete:
        // The delete icon's parent is the footer item root, and that root's index in its container
        // is the slot to drop from both selection lists.
        View deleteItemRootView = (View) v.getParent();
        ViewGroup container = (ViewGroup) deleteItemRootView.getParent();
        int index = container.indexOfChild(deleteItemRootView);
        selectedImageContainer.removeView(deleteItemRootView);
        footerCountButton.setText(selectedImageContainer.getChildCount() + "/" +
            MAX_SELECT_COUNT);
        // remove(int) removes by position and returns the removed id, which locates the grid cell
        // whose count drops.
        int result = selectedIds.remove(index);
        selectedOrientations.remove(index);
        // x is the album index and y the photo index; loadAlbums puts each cursor row into one
        // album only.
        Point pos = findPhotoPosition(result);
        if (pos != null) {
          albums.get(pos.x).photos.get(pos.y).selectedCount--;
          int selectedCount =
              albums.get(pos.x).photos.get(pos.y).selectedCount;
          // A reference comparison tells whether this album is the one on screen; otherwise
          // getView shows the new count when the album is next displayed.
          if (albums.get(pos.x).photos == photoAdapter.items) {
            // Selection count on that PhotoItem on that position is updated here
            int firstVisible = photoGridView.getFirstVisiblePosition();
            // Only visible cells have views; for example, with first visible 12 and pos.y 15, the
            // cell is child 3.
            if (firstVisible <= pos.y && pos.y <= photoGridView.getLastVisiblePosition()) {
              // Grid children are indexed relative to the first visible position
              View child = photoGridView.getChildAt(pos.y - firstVisible);
              if (child != null) {
                TextView selectedCountView = child.findViewById(R
                    .id.textViewSelectedItemCount);
                selectedCountView.setText(String.valueOf(selectedCount));
                if (selectedCount <= 0 && selectedCountView.getVisibility() == View.VISIBLE) {
                  selectedCountView.setVisibility(View.INVISIBLE);
                }
              }
            }
          }
        }
        break;
      case R.id.button_footer_count:
      // The footer counter and the done icon both confirm.
      case R.id.imageDone:
        confirmSelection();
        break;
      case R.id.imageBack:
        onBackPressed();
        break;
      default:
        break;
    }
  }

  public interface SelectionCallback {
    void onCancel();

    void onConfirm(long[] pickedIds, int[] pickedOrientations, boolean multiSelect);
  }

  /**
   * One Album per bucket, then a final summary entry; loops over real albums stop at size() - 1.
   */
  private List<Album> albums;
  /**
   * Picked ids in pick order, possibly repeated, aligned by index with selectedOrientations and
   * the footer thumbnails.
   */
  private List<Integer> selectedIds;
  private List<Integer> selectedOrientations;
  /**
   * True while the grid lists album summaries, false while it lists photos of currentAlbum.
   */
  private boolean selectMode;
  private int currentAlbum;
  private PhotoGridAdapter photoAdapter;
  private GridView photoGridView;
  private ListView albumListView;

  /**
   * Set to false by resetSelection and passed to onConfirm.
   */
  public boolean multiSelect;
  private LinearLayout selectedImageContainer;
  ImageView backButton;
  ImageView doneButton;
  private TextView headerText;
  private Button footerCountButton;

  private SelectionCallback selectionListener;

  private long[] pickedIds;

  /**
   * Resolves each picked id to a file path, drops ids without one, clears the temp and frame
   * directories, and starts the editor with the paths before finishing.
   */
  private void launchEditor() {
    StorageUtils.clearDirectory(StorageUtils.getTempDir(this));
    ArrayList<String> paths = new ArrayList<>();
    if (pickedIds != null && pickedIds.length > 0) {
      for (long photoId : pickedIds) {
        Uri selectedImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            Long.toString(photoId));
        String path = StorageUtils.getPathFromUri(this, selectedImage);
        if (path != null) {
          Log.d("MyAlbumActivity", "----> path: " + path);
          paths.add(path);
        }
      }
    }
    StorageUtils.clearDirectory(StorageUtils.getFrameDir(this));
    Intent intent = new Intent(this, PhotosEditorActivity.class);
    // The extra holds file path strings, not ids.
    intent.putExtra("photo_id_list", paths);
    startActivity(intent);
    showInterstitialAd();
    finish();
  }

  /**
   * Pairs id i with orientation i, using empty name and count strings and false where the summary
   * items pass true.
   */
  private List<Photo> buildPhotoItems(int albumIdx) {
    List<Photo> photos = new ArrayList<Photo>();
    Album album = albums.get(albumIdx);
    List<Integer> idList = album.photoIds;
    List<Integer> orientationList = album.orientations;
    for (int i = 0; i < idList.size(); i++) {
      photos.add(new Photo(this, "", "", false, idList.get(i), orientationList
          .get(i)));
    }
    return photos;
  }

  /**
   * Rebuilds the grid adapter and then swaps in the album's existing Photo objects, so their
   * selectedCount values persist.
   */
  private void selectAlbum(int position) {
    setupGrid();
    photoAdapter.items = albums.get(position).photos;
    photoAdapter.notifyDataSetChanged();
    photoGridView.smoothScrollToPosition(0);
    selectMode = false;
    currentAlbum = position;
    headerText.setText(albums.get(position).name);
  }

  /**
   * Loads albums from the MediaStore
   */
  private void loadAlbums() {
    albums = new ArrayList<Album>();
    List<Integer> albumIds = new ArrayList<Integer>();
    String[] projection = new String[]{
        MediaStore.Images.Media.DATA,
        MediaStore.Images.ImageColumns._ID,
        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        MediaStore.Images.ImageColumns.BUCKET_ID,
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.ORIENTATION};

    // Newest-modified first, so the first row seen for a bucket becomes its coverPhotoId.
    Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

    if (cur != null) {
      int bucketNameId = cur
          .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
      int bucketIDColumnId = cur
          .getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
      int photoIDColumnId = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
      int orientationColumnId = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

      while (cur.moveToNext()) {
        Album album = new Album();
        int bucketId = cur.getInt(bucketIDColumnId);
        album.bucketId = bucketId;
        // albumIds matches albums index for index; rows from buckets A, B, A give albums A with 2
        // ids and B with 1.
        if (albumIds.contains(album.bucketId)) {
          album = albums.get(albumIds.indexOf(album.bucketId));
          album.photoIds.add(cur.getInt(photoIDColumnId));
        } else {
          String name = cur.getString(bucketNameId);
          albumIds.add(bucketId);
          album.name = name;
          album.coverPhotoId = cur.getInt(photoIDColumnId);
          album.photoIds.add(cur.getInt(photoIDColumnId));
          albums.add(album);
        }
        // Appended for every row, so orientations stays aligned with photoIds.
        album.orientations.add(cur.getInt(orientationColumnId));
      }
      List<Photo> albumItems = new ArrayList<Photo>();
      for (int i = 0; i < albums.size(); i++) {
        // The cover is the album's first row, so orientations.get(0) is its orientation; the count
        // is passed as text.
        albumItems
            .add(new Photo(this, albums.get(i).name, albums.get(i).photoIds
                .size() + "", true, albums.get(i).coverPhotoId, albums
                .get(i).orientations.get(0)));
      }
      // The last entry holds the overview list of all albums
      albums.add(new Album());
      albums.get(albums.size() - 1).photos = albumItems;
      // Photo lists are built only for the real albums, because the summary entry already has one.
      for (int i = 0; i < albums.size() - 1; i++)
        albums.get(i).photos = buildPhotoItems(i);

      cur.close();
    }
  }

  /**
   * Creates the GridView showing the album overview list
   */
  private void setupGrid() {
    photoGridView = findViewById(R.id.gridView);
    final int gridWidth = ScreenUtils.screenWidth;
    // Three columns with four 1 dp gaps: at 1080 px width and density 3 this gives (1080 - 12) / 3
    // = 356 px.
    final int itemWidth = (gridWidth - dpToPx(1) * 4) / 3;

    photoAdapter = new PhotoGridAdapter(MyAlbumActivity.this, albums.get(albums
        .size() - 1).photos, itemWidth);
    photoGridView.setAdapter(photoAdapter);
    photoGridView.setOnItemClickListener(this);
  }

  /**
   * Creates the ListView with albums from the "albums" list
   */
  private void setupList() {
    albumListView = findViewById(R.id.listView);
    final int gridWidth = ScreenUtils.screenWidth;
    final int itemWidth = (gridWidth - dpToPx(1) * 4) / 3;

    // The list keeps this summary adapter, but the photoAdapter field is replaced by the grid's
    // adapter inside selectAlbum.
    if (albums.size() > 0) {
      photoAdapter = new PhotoGridAdapter(MyAlbumActivity.this, albums.get(albums.size() -
          1).photos, itemWidth);
      albumListView.setAdapter(photoAdapter);
    }
    selectAlbum(0);
    // List positions match album indices because the summaries were built in the order of albums.
    albumListView
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent,
                                  View view, int position, long id) {
            selectAlbum(position);
          }
        });
  }

  SelectionCallback createSelectionListener() {
    return new SelectionCallback() {
      @Override
      public void onCancel() {
      }

      @Override
      public void onConfirm(long[] pickedIds, int[] pickedOrientations, boolean multiSelect) {
        MyAlbumActivity.this.pickedIds = pickedIds;
        launchEditor();
      }
    };
  }

  /**
   * Converts density pixels to pixels
   */
  public int dpToPx(float dp) {
    Resources resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Rounds up, so 1 dp at density 2.625 becomes 3 px.
    return (int) Math.ceil(metrics.density * dp);
  }

  /**
   * Returns the corresponding position pair of a picture in the property albums
   */
  Point findPhotoPosition(long photoID) {
    // Skips the summary entry and returns the first match, or null when no album holds the id.
    for (int albumPos = 0; albumPos < albums.size() - 1; albumPos++) {
      List<Photo> photos = albums.get(albumPos).photos;
      for (int photoPos = 0; photoPos < photos.size(); photoPos++) {
        if (photos.get(photoPos).id == photoID) {
          return new Point(albumPos, photoPos);
        }
      }
    }
    return null;
  }

  public void resetSelection() {
    selectMode = true;
    multiSelect = false;
    selectedIds = new ArrayList<Integer>();
    selectedOrientations = new ArrayList<Integer>();
  }

  void confirmSelection() {
    int size = selectedIds.size();
    if (size == 0) {
      Toast toast = Toast.makeText(this, getString(R.string.gallery_select_one), Toast
          .LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
      toast.show();
      return;
    }
    // Copies the boxed lists into primitive arrays in the same order; with nothing picked, the
    // method stops after the toast above.
    long[] ids = new long[size];
    for (int i = 0; i < size; i++) ids[i] = selectedIds.get(i);
    int[] orientations = new int[size];
    for (int i = 0; i < size; i++) orientations[i] = selectedOrientations.get(i);
    selectionListener.onConfirm(ids, orientations, multiSelect);
  }

  public void setSelectionListener(SelectionCallback listener) {
    selectionListener = listener;
  }
}

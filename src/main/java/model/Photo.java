/*
 * Loads a thumbnail in five steps: it resolves the id to a file path through StorageUtils, reads
 * only the image bounds, picks a power-of-two sample size, decodes at that size and rotates by the
 * stored orientation. A failed lookup, a missing path, unreadable bounds and a failed decode all
 * end with null rather than an exception. Rotation makes a new bitmap and recycles the decoded
 * one, so the caller gets a single bitmap to own.
 */
package model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import utils.StorageUtils;

/**
 * A grid item: an album (with a name and photo count, shown by its cover) or a single photo
 * (empty name), both drawn by a thumbnail of the media-store image with the given id.
 */
public class Photo {
  private static final String TAG = "Photo";
  /**
   * Longest side a thumbnail is decoded down to, roughly (a power-of-two sample size).
   */
  private static final int THUMB_SIZE = 200;

  private final Context context;
  private final String name;
  private final int orientation;
  public String count;
  public int id;
  public int selectedCount;

  /**
   * @param isAlbum whether the item stands for an album; the grid tells the two apart by the
   *                name, so it is not kept
   * @param id      the media-store image id (an album's cover)
   * @param orientation the image's rotation in degrees
   */
  public Photo(Context ctx, String name, String count, boolean isAlbum, int id, int orientation) {
    this.context = ctx;
    this.name = name;
    this.count = count;
    this.id = id;
    this.orientation = orientation;
  }

  public String getName() {
    return name;
  }

  /**
   * Decodes a small copy of the image (longest side about 200 px), turned upright by its
   * orientation; null when the image is not found or cannot be decoded.
   */
  public Bitmap loadThumbnail() {
    String path;
    try {
      // The id is appended to the external images content URI, and StorageUtils turns that URI
      // into the path decodeFile reads.
      path = StorageUtils.getPathFromUri(context,
          Uri.parse("content://media/external/images/media/" + id));
    } catch (RuntimeException e) {
      Log.e(TAG, "loadThumbnail: " + e);
      return null;
    }
    if (path == null) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
    // allocated.
    BitmapFactory.decodeFile(path, options);
    int longest = Math.max(options.outWidth, options.outHeight);
    if (longest <= 0) {
      return null;
    }
    int sample = 1;
    // The sample doubles while halving again would still leave at least 200 px. A 4000 px side
    // goes through 2, 4, 8 and 16, then stops because 4000 / 32 = 125, so it decodes at 250 px. An
    // image under 400 px keeps sample 1.
    while (longest / (sample * 2) >= THUMB_SIZE) {
      sample *= 2;
    }
    // A fresh Options clears inJustDecodeBounds, so this call decodes the pixels.
    options = new BitmapFactory.Options();
    options.inSampleSize = sample;
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    if (bitmap == null || orientation == 0) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(orientation);
    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
        matrix, true);
    // createBitmap can return its source unchanged, so the original is recycled only when a
    // separate rotated copy was made.
    if (rotated != bitmap) {
      bitmap.recycle();
    }
    return rotated;
  }
}

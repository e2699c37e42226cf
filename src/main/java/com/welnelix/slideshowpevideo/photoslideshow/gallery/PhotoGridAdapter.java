package com.welnelix.slideshowpevideo.photoslideshow.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zinn.photovideomaker.R;

import model.Photo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Backs both the album list and the photo grid. A Photo with an empty name is drawn as a single
 * photo, otherwise as an album with name and count.
 */
public class PhotoGridAdapter extends BaseAdapter {
  private static final String TAG = PhotoGridAdapter.class.getSimpleName();
  List<Photo> items;
  LayoutInflater inflater;
  int thumbSize;
  Bitmap placeholder;
  /**
   * Context to the calling activity
   */
  Context context;


  public PhotoGridAdapter(Context context, List<Photo> items, int thumbSize) {
    this.items = items;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.thumbSize = thumbSize;
    // Decoded once per adapter and shared by every placeholder drawable it creates.
    this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
    this.context = context;
  }

  /**
   * Checks whether the views was already loaded
   *
   * @param position  position of the view that is checked
   * @param imageView the image that the bitmap should be loaded into
   * @return a boolean showing if the the view was loaded
   */
  public static boolean cancelPotentialWork(long position, ImageView imageView) {
    // A running task is kept only if it loads the same position. Position 0 is also the value
    // before doInBackground runs, so such a task is always cancelled and restarted. Returns true
    // when a new load should start.
    BitmapLoadTask loadTask = getBitmapTask(imageView);
    if (loadTask != null) {
      long taskPosition = loadTask.position;
      if (taskPosition == 0 || taskPosition != position) {
        loadTask.cancel(true);
      } else {
        // The same item is already being loaded.
        return false;
      }
    }
    return true;
  }

  /**
   * Find the corresponding bitmap background task for the given ImageView
   *
   * @param imageView Any imageView
   * @return Bitmap Background Loading Task or null if ImageView wasn't found
   */
  private static BitmapLoadTask getBitmapTask(ImageView imageView) {
    if (imageView != null) {
      // Once onPostExecute sets the bitmap, the drawable is no longer an AsyncDrawable, so a
      // finished view yields null.
      Drawable drawable = imageView.getDrawable();
      if (drawable instanceof AsyncDrawable) {
        AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
        return asyncDrawable.getTask();
      }
    }
    return null;
  }

  /**
   * loads the image into the grid
   *
   * @param position position of the image that is loaded into the grid
   * @param view     current view being created
   * @param item     photo from the list of photos
   */
  public void loadImage(int position, ImageView view, Photo item) {
    // The placeholder holding the task is set before execute, so a recycled view always points at
    // its latest task.
    if (cancelPotentialWork(position, view)) {
      BitmapLoadTask task = new BitmapLoadTask(view, item);
      AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(),
          placeholder, task);
      view.setImageDrawable(asyncDrawable);
      task.execute(position);
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the item id.
    return i;
  }

  @SuppressLint({"NewApi", "SetTextI18n"})
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // reuse views
    View rowView;
    ViewHolder holder;
    if (convertView == null) {
      rowView = inflater.inflate(R.layout.gallery_grid_itemview, null);
      // configure view holder
      holder = new ViewHolder();
      holder.nameView = rowView
          .findViewById(R.id.textView_path);
      holder.photoCountView = rowView
          .findViewById(R.id.textViewCount);
      holder.thumbnail = rowView.findViewById(R.id.imageView);
      holder.textContainer = rowView.findViewById(R.id.grid_item_text_container);
      holder.selectedCountView = rowView.findViewById(R.id.textViewSelectedItemCount);
      rowView.setTag(holder);
    } else {
      rowView = convertView;
      holder = (ViewHolder) rowView.getTag();
    }
    // Visibility is switched both ways because convertView may come from an album row or a photo
    // row.
    String name = items.get(position).getName();
    if (name == null || name.length() == 0) {
      // A single photo: show its selection count
      if (holder.textContainer.getVisibility() == View.VISIBLE) {
        holder.textContainer.setVisibility(View.INVISIBLE);
      }
      if (items.get(position).selectedCount > 0) {
        holder.selectedCountView.setText(items.get(position).selectedCount + "");
        if (holder.selectedCountView.getVisibility() == View.INVISIBLE) {
          holder.selectedCountView.setVisibility(View.VISIBLE);
        }
      } else {
        if (holder.selectedCountView.getVisibility() == View.VISIBLE) {
          holder.selectedCountView.setVisibility(View.INVISIBLE);
        }
      }
    } else {
      // An album entry: show its name and photo count
      if (holder.textContainer.getVisibility() == View.INVISIBLE) {
        holder.textContainer.setVisibility(View.VISIBLE);
      }
      holder.nameView.setText(items.get(position).getName());

      holder.photoCountView.setText(items.get(position).count);
      // hide view
      if (holder.selectedCountView.getVisibility() == View.VISIBLE) {
        holder.selectedCountView.setVisibility(View.INVISIBLE);
      }
    }
    // fill view
    loadImage(position, holder.thumbnail, items.get(position));
    return rowView;
  }

  static class ViewHolder {

    TextView nameView;

    TextView photoCountView;

    ImageView thumbnail;

    View textContainer;

    TextView selectedCountView;
  }

  /**
   * A subclass of BitmapDrawable, which contains the reference to the
   * responsible BitmapLoadTask that is loading the bitmap for an ImageView.
   */
  static class AsyncDrawable extends BitmapDrawable {
    /**
     * Weak, so the drawable does not keep its task alive; getTask may then return null.
     */
    private final WeakReference<BitmapLoadTask> taskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap,
                         BitmapLoadTask task) {
      super(res, bitmap);
      taskRef = new WeakReference<BitmapLoadTask>(task);
    }

    public BitmapLoadTask getTask() {
      return taskRef.get();
    }
  }

  /**
   * The background thread that loads the bitmap and is only executed if
   * another task isn't currently running.
   */
  class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
    /**
     * Weak, so a pending load does not keep a detached view alive.
     */
    private final WeakReference<ImageView> imageViewRef;
    private long position = 0;
    private Photo photo;

    public BitmapLoadTask(ImageView imageView, Photo item) {
      imageViewRef = new WeakReference<>(imageView);
      photo = item;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
      // Set only here, so position stays 0 until the task runs in the background.
      position = params[0];
      return photo.loadThumbnail();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      if (isCancelled()) {
        result = null;
      }
      if (result != null) {
        ImageView imageView = imageViewRef.get();
        BitmapLoadTask bitmapLoaderTask = getBitmapTask(imageView);
        // The bitmap is applied only if the view still holds this task's drawable. A recycled view
        // has moved on to a newer task, so this result is dropped.
        if (this == bitmapLoaderTask && imageView != null) {
          imageView.setImageBitmap(result);
        }
      }
    }
  }
}

/*
 * Builds its grid in code rather than from a layout. Cells are 56 dp square with 6 dp padding,
 * converted to pixels with the screen density. Each grid position maps straight to an entry of
 * EMOJI_DRAWABLES, whose resource id serves as the item, the item id and the sticker passed to the
 * host activity. The shown flag is set only by showFragment and is never cleared in this class.
 */
package emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welnelix.slideshowpevideo.photoslideshow.ui.PhotosEditorActivity;
import com.zinn.photovideomaker.R;

/**
 * Emoji panel of the photo editor: a grid of emoji drawables; tapping one adds it to the photo as
 * a sticker.
 */
public class EmojiFragment extends Fragment {

    /**
     * Array order is grid order, and a grid position indexes this array directly.
     */
    private static final int[] EMOJI_DRAWABLES = {
            R.drawable.emoji_01,
            R.drawable.emoji_02,
            R.drawable.emoji_03,
            R.drawable.emoji_04,
            R.drawable.emoji_05,
            R.drawable.emoji_06,
            R.drawable.emoji_07,
            R.drawable.emoji_08
    };

    private boolean shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context ctx = inflater.getContext();
        final float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 2.625 the cell is 147
        // px and the padding is 15.75, rounded to 16 px.
        final int cellSize = (int) (56 * density + 0.5f);
        final int padding = (int) (6 * density + 0.5f);

        GridView grid = new GridView(ctx);
        // AUTO_FIT places as many cell-wide columns as the width allows and spreads the leftover
        // width evenly between them.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(cellSize);
        grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        grid.setGravity(android.view.Gravity.CENTER);
        grid.setPadding(padding, padding, padding, padding);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return EMOJI_DRAWABLES.length;
            }

            @Override
            public Object getItem(int position) {
                return EMOJI_DRAWABLES[position];
            }

            @Override
            public long getItemId(int position) {
                return EMOJI_DRAWABLES[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is either null or an ImageView made below, so the cast holds. A
                // reused cell keeps its size, scale type and padding and only gets a new image.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(ctx);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setPadding(padding, padding, padding, padding);
                }
                imageView.setImageResource(EMOJI_DRAWABLES[position]);
                return imageView;
            }
        });
        // A tap passes the tapped resource id to the host, which must be a PhotosEditorActivity,
        // or the cast throws ClassCastException.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((PhotosEditorActivity) getActivity()).addStickerView(EMOJI_DRAWABLES[position]);
            }
        });
        return grid;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * shown becomes true before the commit; commit() only schedules the transaction.
     */
    public void showFragment() {
        shown = true;
        // getActivity() must be non-null here, so the fragment has to be attached. show() only
        // un-hides a fragment the manager already holds.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.show(EmojiFragment.this);
        ft.commit();
    }
}

/*
 * Builds a background-picker panel for the photo editor. Three circular thumbnails each stand for
 * a group of drawables: overlays, textures and colour backgrounds. Below them, a horizontal list
 * shows the chosen group's drawables. Tapping a thumbnail highlights it and swaps the list's
 * values to that group's array. Tapping a list entry asks the host PhotosEditorActivity to show
 * that drawable, or blank_bg for entry 0. Both listeners share filterItems and selectedIndex.
 * populateFilters must run before buildThumbnails and setupRecycler, and onCreate must have set
 * ctx and editorActivity first.
 */
package app.editor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelix.slideshowpevideo.photoslideshow.ui.PhotosEditorActivity;
import com.zinn.photovideomaker.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import adapters.FilterAdapter;
import adapters.FilterAdapter.FilterSelectListener;
import utils.Logger;

public class FilterFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = FilterFragment.class.getSimpleName();
    private PhotosEditorActivity editorActivity;
    private Context ctx;
    /**
     * Set true only by showFragment and never cleared here, so getShown reports whether the panel
     * was ever shown.
     */
    private boolean shown;
    private RecyclerView filterRecycler;
    private FilterAdapter filterAdapter;
    private LinearLayout iconLayout;

    /**
     * Groups in fixed order: 0 overlays, 1 textures, 2 colour backgrounds. The position is also
     * the thumbnail's view id and the value held in selectedIndex.
     */
    private ArrayList<FilterItem> filterItems;
    /**
     * Entry 0 must stay icon_none, because the list listener maps position 0 to blank_bg whatever
     * drawable sits there. Positions 1 to 21 are passed straight to showBackground.
     */
    int[] overlayViewIcons = {
            R.drawable.icon_none,
            R.drawable.overlayview01,
            R.drawable.overlayview02,
            R.drawable.overlayview03,
            R.drawable.overlayview04,
            R.drawable.overlayview05,
            R.drawable.overlayview06,
            R.drawable.overlayview07,
            R.drawable.overlayview08,
            R.drawable.overlayview09,
            R.drawable.overlayview10,
            R.drawable.overlayview11,
            R.drawable.overlayview12,
            R.drawable.overlayview13,
            R.drawable.overlayview14,
            R.drawable.overlayview15,
            R.drawable.overlayview16,
            R.drawable.overlayview17,
            R.drawable.overlayview18,
            R.drawable.overlayview19,
            R.drawable.overlayview20,
            R.drawable.overlayview21
    };

    /**
     * Holds 24 entries: icon_none and then 23 textures. The same position-0 rule applies as for
     * overlayViewIcons.
     */
    int[] overlayBgIcons = {
            R.drawable.icon_none,

            R.drawable.overlaybg01,
            R.drawable.overlaybg02,
            R.drawable.overlaybg03,
            R.drawable.overlaybg04,
            R.drawable.overlaybg05,
            R.drawable.overlaybg06,
            R.drawable.overlaybg07,

            R.drawable.overlaybg08,
            R.drawable.overlaybg09,
            R.drawable.overlaybg10,
            R.drawable.overlaybg11,
            R.drawable.overlaybg12,
            R.drawable.overlaybg13,
            R.drawable.overlaybg14,
            R.drawable.overlaybg15,
            R.drawable.overlaybg16,
            R.drawable.overlaybg17,
            R.drawable.overlaybg18,
            R.drawable.overlaybg19,
            R.drawable.overlaybg20,
            R.drawable.overlaybg21,
            R.drawable.overlaybg22,
            R.drawable.overlaybg23,
    };

    /**
     * Holds 21 entries: icon_none and then 20 colour backgrounds.
     */
    int[] colorBgIcons = {
            R.drawable.icon_none,

            R.drawable.colordbg01,
            R.drawable.colordbg02,
            R.drawable.colordbg03,
            R.drawable.colordbg04,
            R.drawable.colordbg05,
            R.drawable.colordbg06,
            R.drawable.colordbg07,
            R.drawable.colordbg08,
            R.drawable.colordbg09,
            R.drawable.colordbg10,
            R.drawable.colordbg11,
            R.drawable.colordbg12,
            R.drawable.colordbg13,
            R.drawable.colordbg14,
            R.drawable.colordbg15,
            R.drawable.colordbg16,
            R.drawable.colordbg17,
            R.drawable.colordbg18,
            R.drawable.colordbg19,
            R.drawable.colordbg20,
    };

    /**
     * Index into filterItems of the highlighted group. It starts at 0, so the list first shows
     * overlays.
     */
    private int selectedIndex = 0;

    /**
     * Pairs a thumbnail drawable with the drawable ids listed for that group. values is kept by
     * reference, not copied.
     */
    public static class FilterItem {
        int thumbRes;
        int[] values;

        FilterItem(int thumbRes, int[] vals) {
            this.thumbRes = thumbRes;
            this.values = vals;
        }
    }

    private void setupRecycler() {
        LinearLayoutManager hzManager = new LinearLayoutManager(ctx);
        hzManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The adapter starts with the values of the current group, which is overlayViewIcons on
        // first creation.
        filterAdapter = new FilterAdapter(ctx,
                filterItems.get(selectedIndex).values,
                new FilterSelectListener() {
                    @Override
                    public void onFilterSelected(int idx) {
                        Logger.debug(TAG, "---- index: " + idx);
                        // index 0 is the "none" entry
                        if (idx > 0) {
                            // Resolves idx against the group selected at tap time, not the array
                            // handed to the constructor. After a thumbnail tap calls setValues,
                            // they still agree. Example: with group 1 selected, idx 3 gives
                            // overlayBgIcons[3], which is overlaybg03.
                            int resId = filterItems.get(selectedIndex).values[idx];
                            editorActivity.showBackground(resId);
                        } else {
                            editorActivity.showBackground(R.drawable.blank_bg);
                        }
                    }
                });
        filterRecycler.setLayoutManager(hzManager);
        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void populateFilters() {
        filterItems = new ArrayList<>();
        filterItems.add(new FilterItem(R.drawable.overlay_thumb, overlayViewIcons));
        filterItems.add(new FilterItem(R.drawable.texture_thumb, overlayBgIcons));
        filterItems.add(new FilterItem(R.drawable.grap_thumb, colorBgIcons));
    }

    private void buildThumbnails() {
        int groupCount = filterItems.size();

        // getDimension returns pixels as a float, which the cast truncates. Each thumbnail is a
        // square of that size.
        int dimension = (int) ctx.getResources().getDimension(R.dimen._60sdp);

        // Clears the container so each call leaves exactly one thumbnail per group.
        iconLayout.removeAllViews();
        for (int idx = 0; idx < groupCount; idx++) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dimension, dimension);
            lp.gravity = Gravity.CENTER;

            // Copy of the loop variable that the anonymous listener can capture, since Java only
            // allows effectively final locals there.
            int startIdx = idx;
            CircleImageView circleImageView = new CircleImageView(ctx);
            circleImageView.setLayoutParams(lp);
            circleImageView.setPadding(5, 5, 5, 5);
            // the position doubles as view id so the thumbnails can be found again on click
            circleImageView.setId(startIdx);
            circleImageView.setBorderWidth(5);
            circleImageView.setImageResource(filterItems.get(startIdx).thumbRes);
            // Only the current group gets the colorPrimaryDark border; the rest get the plain
            // background colour.
            int color = idx == selectedIndex
                    ? getResources().getColor(R.color.colorPrimaryDark)
                    : getResources().getColor(R.color.filter_tools_smiley_bg);
            circleImageView.setBorderColor(color);

            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets every thumbnail border by finding ids 0 to size-1 in iconLayout. This
                    // relies on the ids set when the thumbnails were built.
                    for (int jdx = 0; jdx < filterItems.size(); jdx++) {
                        CircleImageView imageView = iconLayout.findViewById(jdx);
                        imageView.setBorderColor(getResources().getColor(R.color.filter_tools_smiley_bg));
                    }

                    // Updated before the adapter refresh so later list taps resolve against the
                    // new group.
                    selectedIndex = startIdx;
                    if (startIdx < 3) {
                        circleImageView.setBorderColor(getResources().getColor(R.color.colorPrimaryDark));
                        int[] vals = filterItems.get(startIdx).values;
                        if (vals != null) {
                            // Replaces the list contents in place instead of building a new
                            // adapter. The listener created in setupRecycler stays attached.
                            filterAdapter.setValues(vals);
                            filterAdapter.setSelected(startIdx);
                            filterAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            iconLayout.addView(circleImageView);
        }
    }

    /**
     * populateFilters must come first, because buildThumbnails and setupRecycler both read
     * filterItems.
     */
    private void bindViews(View v) {
        iconLayout = v.findViewById(R.id.llIcon);
        filterRecycler = v.findViewById(R.id.recyclerView_filter);

        populateFilters();
        buildThumbnails();
        setupRecycler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx and editorActivity are the same host activity. The cast throws ClassCastException if
        // the host is not a PhotosEditorActivity.
        ctx = getActivity();
        editorActivity = (PhotosEditorActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View holder = inflater.inflate(R.layout.fragment_filter_view, container, false);
        if (holder != null) {
            bindViews(holder);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return holder;
    }

    public boolean getShown() {
        return shown;
    }

    /**
     * Depends on onCreate having stored the host as ctx. It only issues a show transaction, and
     * commit schedules it instead of running it at once.
     */
    public void showFragment() {
        shown = true;
        FragmentTransaction ft = ((FragmentActivity) ctx)
                .getSupportFragmentManager()
                .beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.show(FilterFragment.this);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
    }
}

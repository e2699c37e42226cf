package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list of background drawables for the group chosen in the filter panel. The item last
 * tapped is outlined while its group is the one shown.
 */
public class FilterAdapter extends OptionAdapter {

    /**
     * Told the position of the tapped drawable within the current values.
     */
    public interface FilterSelectListener {
        void onFilterSelected(int index);
    }

    private final FilterSelectListener listener;
    private int[] values;
    /** Group whose values are shown, as set by setSelected. */
    private int selectedGroup = 0;
    /** Group of the last tap. */
    private int chosenGroup = 0;

    public FilterAdapter(Context context, int[] values, FilterSelectListener listener) {
        super(Color.WHITE, Color.TRANSPARENT, RecyclerView.NO_POSITION);
        this.values = values;
        this.listener = listener;
    }

    /**
     * Replaces the drawables shown.
     */
    public void setValues(int[] values) {
        this.values = values;
        notifyDataSetChanged();
    }

    /**
     * Records which group the current values belong to, so a tap is outlined only within its own
     * group.
     */
    public void setSelected(int group) {
        this.selectedGroup = group;
    }

    @Override
    View createItem(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int padding = dp(context, 3);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(itemParams(context, dp(context, 64), dp(context, 64)));
        return imageView;
    }

    @Override
    void bindItem(View item, int position) {
        ((ImageView) item).setImageResource(values[position]);
    }

    @Override
    boolean isMarked(int position) {
        return chosenGroup == selectedGroup && super.isMarked(position);
    }

    @Override
    void onPicked(int position) {
        chosenGroup = selectedGroup;
        listener.onFilterSelected(position);
    }

    @Override
    public int getItemCount() {
        return values.length;
    }
}

package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list of background drawables for the group chosen in the filter panel. The item last
 * tapped is outlined while its group is the one shown.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    /**
     * Told the position of the tapped drawable within the current values.
     */
    public interface FilterSelectListener {
        void onFilterSelected(int index);
    }

    private static final int HIGHLIGHT_COLOR = Color.WHITE;

    private final Context context;
    private final FilterSelectListener listener;
    private int[] values;
    /** Group whose values are shown, as set by setSelected. */
    private int selectedGroup = 0;
    /** Group and position of the last tap. */
    private int chosenGroup = 0;
    private int chosenPosition = RecyclerView.NO_POSITION;

    public FilterAdapter(Context context, int[] values, FilterSelectListener listener) {
        this.context = context;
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
     * Records which group the current values belong to, so a tap is highlighted only within its
     * own group.
     */
    public void setSelected(int group) {
        this.selectedGroup = group;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (64 * density + 0.5f);
        int margin = (int) (2 * density + 0.5f);
        int padding = (int) (3 * density + 0.5f);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(padding, padding, padding, padding);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        return new FilterHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterHolder holder, int position) {
        holder.imageView.setImageResource(values[position]);
        boolean highlighted = chosenGroup == selectedGroup && chosenPosition == position;
        holder.imageView.setBackgroundColor(highlighted ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getBindingAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                chosenGroup = selectedGroup;
                chosenPosition = clicked;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFilterSelected(clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.length;
    }

    /**
     * One background drawable.
     */
    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        FilterHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}

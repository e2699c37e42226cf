package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import adapters.TextStyleOptions.TextOptionListener;

/**
 * Horizontal list of text colours as small squares; a tap hands the colour value itself (not its
 * position) to the listener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    private static final int[] COLORS = {
            Color.BLACK,
            Color.WHITE,
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.YELLOW,
            Color.CYAN,
            Color.MAGENTA,
            Color.GRAY,
            Color.rgb(255, 152, 0),
            Color.rgb(156, 39, 176),
            Color.rgb(121, 85, 72)
    };

    private final TextOptionListener listener;
    private final int selectedColor;
    private final int unselectedColor;
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ColorAdapter(TextOptionListener listener, int selectedColor, int unselectedColor) {
        this.listener = listener;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (36 * density + 0.5f);
        int margin = (int) (2 * density + 0.5f);
        int border = (int) (3 * density + 0.5f);

        // The outer square shows the selection colour as a border around the swatch.
        FrameLayout item = new FrameLayout(context);
        item.setPadding(border, border, border, border);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        item.setLayoutParams(params);

        View swatch = new View(context);
        item.addView(swatch, new FrameLayout.LayoutParams(size, size));
        return new ColorHolder(item, swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull final ColorHolder holder, int position) {
        holder.swatch.setBackgroundColor(COLORS[position]);
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : unselectedColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getBindingAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = clicked;
                if (previous != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(clicked);
                if (listener != null) {
                    listener.onOptionSelected(COLORS[clicked]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    /**
     * One colour square inside its selection border.
     */
    static class ColorHolder extends RecyclerView.ViewHolder {
        final View swatch;

        ColorHolder(View itemView, View swatch) {
            super(itemView);
            this.swatch = swatch;
        }
    }
}

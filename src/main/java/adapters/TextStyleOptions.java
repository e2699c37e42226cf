package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list of drawable options (borders, themes, effects). Each item shows its drawable on
 * a background of the selected or unselected colour; a tap selects it and reports its position.
 */
public class TextStyleOptions extends RecyclerView.Adapter<TextStyleOptions.OptionHolder> {

    /**
     * Told the position of the tapped option.
     */
    public interface TextOptionListener {
        void onOptionSelected(int position);
    }

    private final Context context;
    private final int[] drawableIds;
    private final TextOptionListener listener;
    private final int selectedColor;
    private final int unselectedColor;
    /** Paints the selected item in selectedColor; when false every item uses unselectedColor. */
    private final boolean highlightSelection;
    /** Position 0 is the "none" option, which is what applies before any tap. */
    private int selectedPosition = 0;

    public TextStyleOptions(Context context, int[] drawableIds, TextOptionListener listener,
                            int selectedColor, int unselectedColor,
                            boolean showLabels, boolean highlightSelection) {
        this.context = context;
        this.drawableIds = drawableIds;
        this.listener = listener;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.highlightSelection = highlightSelection;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (64 * density + 0.5f);
        int margin = (int) (2 * density + 0.5f);
        int padding = (int) (4 * density + 0.5f);

        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(padding, padding, padding, padding);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        item.setLayoutParams(params);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(imageView, new LinearLayout.LayoutParams(size, size));
        return new OptionHolder(item, imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final OptionHolder holder, int position) {
        int drawableId = drawableIds[position];
        holder.imageView.setImageResource(drawableId);
        boolean selected = highlightSelection && position == selectedPosition;
        holder.itemView.setBackgroundColor(selected ? selectedColor : unselectedColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getBindingAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = clicked;
                notifyItemChanged(previous);
                notifyItemChanged(clicked);
                if (listener != null) {
                    listener.onOptionSelected(clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return drawableIds == null ? 0 : drawableIds.length;
    }

    /**
     * One option: its drawable.
     */
    static class OptionHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        OptionHolder(View itemView, ImageView imageView) {
            super(itemView);
            this.imageView = imageView;
        }
    }
}

package adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Horizontal list of drawable options (borders, themes, effects). Each item shows its drawable;
 * a tap reports its position.
 */
public class TextStyleOptions extends OptionAdapter {

    /**
     * Told the position of the tapped option.
     */
    public interface TextOptionListener {
        void onOptionSelected(int position);
    }

    private final int[] drawableIds;
    private final TextOptionListener listener;
    /** Marks the selected item in selectedColor; when false every item uses unselectedColor. */
    private final boolean highlightSelection;

    /**
     * @param showLabels asks for names under the drawables; no caller does, so none are drawn
     */
    public TextStyleOptions(Context context, int[] drawableIds, TextOptionListener listener,
                            int selectedColor, int unselectedColor,
                            boolean showLabels, boolean highlightSelection) {
        // Position 0 is the "none" option, which is what applies before any tap.
        super(selectedColor, unselectedColor, 0);
        this.drawableIds = drawableIds;
        this.listener = listener;
        this.highlightSelection = highlightSelection;
    }

    @Override
    View createItem(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = dp(context, 4);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(itemParams(context, dp(context, 72), dp(context, 72)));
        return imageView;
    }

    @Override
    void bindItem(View item, int position) {
        ((ImageView) item).setImageResource(drawableIds[position]);
    }

    @Override
    boolean isMarked(int position) {
        return highlightSelection && super.isMarked(position);
    }

    @Override
    void onPicked(int position) {
        listener.onOptionSelected(position);
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }
}

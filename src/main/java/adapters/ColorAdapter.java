package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import adapters.TextStyleOptions.TextOptionListener;

/**
 * Horizontal list of text colours as small squares; a tap hands the colour value itself (not its
 * position) to the listener.
 */
public class ColorAdapter extends OptionAdapter {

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

    public ColorAdapter(TextOptionListener listener, int selectedColor, int unselectedColor) {
        super(selectedColor, unselectedColor, RecyclerView.NO_POSITION);
        this.listener = listener;
    }

    @Override
    View createItem(Context context) {
        // The outer square shows the selection colour as a border around the swatch.
        FrameLayout item = new FrameLayout(context);
        int border = dp(context, 3);
        item.setPadding(border, border, border, border);
        item.setLayoutParams(itemParams(context, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        item.addView(new View(context), new FrameLayout.LayoutParams(dp(context, 36), dp(context, 36)));
        return item;
    }

    @Override
    void bindItem(View item, int position) {
        ((FrameLayout) item).getChildAt(0).setBackgroundColor(COLORS[position]);
    }

    @Override
    void onPicked(int position) {
        listener.onOptionSelected(COLORS[position]);
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }
}

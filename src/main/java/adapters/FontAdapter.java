package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapters.TextStyleOptions.TextOptionListener;

/**
 * Horizontal list of the fonts in assets/font/, each name shown in its own typeface; a tap
 * reports the font's position in fontNames.
 */
public class FontAdapter extends OptionAdapter {

    private final Context context;
    private final String[] fontNames;
    private final TextOptionListener listener;

    /**
     * @param fontNames file names under assets/font/; null gives an empty list
     */
    public FontAdapter(Context context, String[] fontNames, TextOptionListener listener,
                       int selectedColor, int unselectedColor) {
        super(selectedColor, unselectedColor, RecyclerView.NO_POSITION);
        this.context = context;
        this.fontNames = fontNames;
        this.listener = listener;
    }

    @Override
    View createItem(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setSingleLine(true);
        textView.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
        textView.setLayoutParams(itemParams(context, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    @Override
    void bindItem(View item, int position) {
        String fileName = fontNames[position];
        TextView textView = (TextView) item;
        textView.setText(fileName.substring(0, fileName.lastIndexOf('.')));
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/" + fileName));
    }

    @Override
    void onPicked(int position) {
        listener.onOptionSelected(position);
    }

    @Override
    public int getItemCount() {
        return fontNames == null ? 0 : fontNames.length;
    }
}

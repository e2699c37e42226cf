package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import adapters.TextStyleOptions.TextOptionListener;

/**
 * Horizontal list of the fonts in assets/font/, each name shown in its own typeface; a tap
 * reports the font's position in fontNames.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    private final Context context;
    private final String[] fontNames;
    private final TextOptionListener listener;
    private final int selectedColor;
    private final int unselectedColor;
    /** Loaded on first bind; a font that fails to load shows in the default typeface. */
    private final Typeface[] typefaces;
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * @param fontNames file names under assets/font/; null gives an empty list
     */
    public FontAdapter(Context context, String[] fontNames, TextOptionListener listener,
                       int selectedColor, int unselectedColor) {
        this.context = context;
        this.fontNames = fontNames;
        this.listener = listener;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.typefaces = new Typeface[fontNames == null ? 0 : fontNames.length];
    }

    @NonNull
    @Override
    public FontHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        int margin = (int) (2 * density + 0.5f);
        int padH = (int) (12 * density + 0.5f);
        int padV = (int) (8 * density + 0.5f);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setSingleLine(true);
        textView.setPadding(padH, padV, padH, padV);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        return new FontHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FontHolder holder, int position) {
        String fileName = fontNames[position];
        int dot = fileName.lastIndexOf('.');
        holder.textView.setText(dot > 0 ? fileName.substring(0, dot) : fileName);
        holder.textView.setTypeface(typefaceAt(position));
        holder.textView.setBackgroundColor(position == selectedPosition ? selectedColor : unselectedColor);
        holder.textView.setOnClickListener(new View.OnClickListener() {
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
                    listener.onOptionSelected(clicked);
                }
            }
        });
    }

    private Typeface typefaceAt(int position) {
        if (typefaces[position] == null) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "font/" + fontNames[position]);
            } catch (RuntimeException e) {
                // Not a readable font file: fall back to the default typeface below.
            }
            typefaces[position] = typeface != null ? typeface : Typeface.DEFAULT;
        }
        return typefaces[position];
    }

    @Override
    public int getItemCount() {
        return fontNames == null ? 0 : fontNames.length;
    }

    /**
     * One font name.
     */
    static class FontHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        FontHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}

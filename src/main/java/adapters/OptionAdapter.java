package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the editor's horizontal option lists: items built in code, the marked one on
 * selectedColor and the rest on unselectedColor; a tap marks the item and hands it to onPicked.
 */
abstract class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int selectedColor;
    private final int unselectedColor;
    /** Position of the last tap (RecyclerView.NO_POSITION before any). */
    int selectedPosition;

    OptionAdapter(int selectedColor, int unselectedColor, int selectedPosition) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.selectedPosition = selectedPosition;
    }

    /** A new item view with its RecyclerView.LayoutParams. */
    abstract View createItem(Context context);

    abstract void bindItem(View item, int position);

    abstract void onPicked(int position);

    boolean isMarked(int position) {
        return position == selectedPosition;
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Layout params of an item: the given size with a 2dp margin. */
    static RecyclerView.LayoutParams itemParams(Context context, int width, int height) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, height);
        int margin = dp(context, 2);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(createItem(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        bindItem(holder.itemView, position);
        holder.itemView.setBackgroundColor(isMarked(position) ? selectedColor : unselectedColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getBindingAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = clicked;
                notifyDataSetChanged();
                onPicked(clicked);
            }
        });
    }
}

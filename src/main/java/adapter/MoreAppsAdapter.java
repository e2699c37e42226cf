package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Grid cells for the "More Apps" dialog: each app's icon above its name. names and icons are
 * parallel arrays; the grid has one cell per name.
 */
public class MoreAppsAdapter extends BaseAdapter {

    private final Context context;
    private final String[] names;
    private final int[] icons;

    public MoreAppsAdapter(Context context, String[] names, int[] icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            float density = context.getResources().getDisplayMetrics().density;
            int iconSize = (int) (56 * density + 0.5f);
            int padding = (int) (6 * density + 0.5f);

            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(padding, padding, padding, padding);
            cell.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(12);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.topMargin = padding / 2;
            cell.addView(name, nameParams);
        }
        ImageView icon = (ImageView) cell.getChildAt(0);
        TextView name = (TextView) cell.getChildAt(1);
        if (icons != null && position < icons.length) {
            icon.setImageResource(icons[position]);
        } else {
            icon.setImageDrawable(null);
        }
        name.setText(names[position]);
        return cell;
    }
}

// Stand-in for the maker's library: lists the maker's other apps, each with its title and
// description in the colours set, beside the default icon.
package badabing.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import badabing.lib.model.MoreAppsModel;

import java.util.ArrayList;

public class MoreAppsAdapter extends BaseAdapter {
    private final Context context;
    private final int defaultIcon;
    private ArrayList<MoreAppsModel> moreapps;
    private int colorTitle = Color.BLACK;
    private int colorDescription = Color.DKGRAY;

    public MoreAppsAdapter(Context context, ArrayList<MoreAppsModel> moreapps, int defaultIcon) {
        this.context = context;
        this.moreapps = moreapps;
        this.defaultIcon = defaultIcon;
    }

    public void setColorTitle(int color) {
        colorTitle = color;
    }

    public void setColorDescription(int color) {
        colorDescription = color;
    }

    public void updateList(ArrayList<MoreAppsModel> moreapps) {
        this.moreapps = moreapps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return moreapps.size();
    }

    @Override
    public MoreAppsModel getItem(int position) {
        return moreapps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(defaultIcon);
        TextView title = new TextView(context);
        title.setText(getItem(position).getTitle());
        title.setTextColor(colorTitle);
        TextView description = new TextView(context);
        description.setText(getItem(position).getDescription());
        description.setTextColor(colorDescription);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(title);
        texts.addView(description);
        LinearLayout row = new LinearLayout(context);
        row.addView(icon);
        row.addView(texts);
        return row;
    }
}

/*
 * Fills the navigation drawer list from a map of menu items, each row showing a string resource,
 * read as HTML, beside an icon.
 */
package com.talratra.ionut.bizzy.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.models.MenuItemModel;

import java.util.Map;

public class NavigationDrawerListViewAdapter extends BaseAdapter {

    private Context context = null;
    private Map<Integer, MenuItemModel> menuElements = null;

    public NavigationDrawerListViewAdapter(Context context, Map<Integer, MenuItemModel> listItems) {
        this.context = context;
        menuElements = listItems;
    }

    @Override
    public int getCount() {
        return menuElements.size();
    }

    @Override
    public MenuItemModel getItem(int position) {
        // Positions are looked up as map keys, so the map is expected to hold keys 0 through
        // getCount() minus 1, one per row.
        return menuElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row view is reused as it is; a new one is inflated only when none is given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With no parent passed, the layout parameters set on the root in XML are not applied.
            convertView = inflater.inflate(R.layout.navigation_drawer_item, null);
        }

        TextView textView = convertView.findViewById(R.id.navigation_drawer_item_text);
        ImageView imageView = convertView.findViewById(R.id.navigation_drawer_item_image);

        MenuItemModel menuItem = getItem(position);

        // The string resource may carry HTML markup, which fromHtml turns into styled text.
        textView.setText(Html.fromHtml(context.getString(menuItem.getStringResource())));

        imageView.setImageDrawable(ContextCompat.getDrawable(context, menuItem.getImageResource()));

        return convertView;
    }
}

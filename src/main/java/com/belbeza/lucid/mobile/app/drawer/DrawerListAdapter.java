/*
 * Binds DrawerItem objects to three row layouts, reusing a recycled row only for items of the same
 * kind. getItemViewType and getView must agree on the kind: both send any type other than view and
 * action to the divider layout.
 */
package com.belbeza.lucid.mobile.app.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;

/**
 * Rows of the navigation drawer: a view row shows its name and count, an action row its icon and
 * title, a divider a line. Names and counts are read on every bind, so notifyDataSetChanged
 * refreshes them.
 */
public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {

    private final LayoutInflater mInflater;

    public DrawerListAdapter(Context context) {
        // The resource is 0 because getView inflates its own layouts and never uses ArrayAdapter's
        // default one.
        super(context, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType can return (0, 1 and 2); adding a kind
        // of row means raising it.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the item types 1, 2 and 4 onto the adapter's row types 0 to 2.
        switch (getItem(position).getViewType()) {
            case DrawerItem.TYPE_VIEW:
                return 0;
            case DrawerItem.TYPE_ACTION:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Dividers are disabled, so the list neither highlights them nor reports clicks on them.
        return getItem(position).getViewType() != DrawerItem.TYPE_DIVIDER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        View view = convertView;
        switch (item.getViewType()) {
            case DrawerItem.TYPE_VIEW:
                // A non-null convertView comes from a row of the same adapter type, so it already
                // has this layout's ids.
                if (view == null) {
                    view = mInflater.inflate(R.layout.drawer_item_view, parent, false);
                }
                ViewDrawerItem viewItem = (ViewDrawerItem) item;
                ((TextView) view.findViewById(R.id.drawer_name)).setText(viewItem.getName());
                ((TextView) view.findViewById(R.id.drawer_count)).setText(viewItem.getCount());
                break;
            case DrawerItem.TYPE_ACTION:
                if (view == null) {
                    view = mInflater.inflate(R.layout.drawer_item_action, parent, false);
                }
                ActionDrawerItem actionItem = (ActionDrawerItem) item;
                ((ImageView) view.findViewById(R.id.drawer_icon)).setImageResource(actionItem.getIconRes());
                ((TextView) view.findViewById(R.id.drawer_title)).setText(actionItem.getTitleRes());
                break;
            default:
                if (view == null) {
                    view = mInflater.inflate(R.layout.drawer_item_divider, parent, false);
                }
                break;
        }
        return view;
    }
}

/*
 * Immutable drawer row for an action, carrying the name that tells the click handler what to run
 * and the resource ids the adapter shows.
 */
package com.belbeza.lucid.mobile.app.drawer;

/**
 * A drawer row that runs an action. The name identifies the action; the icon and title are what
 * the row shows.
 */
public class ActionDrawerItem extends DrawerItem {

    private final String mName;
    private final int mIconRes;
    private final int mTitleRes;

    public ActionDrawerItem(String name, int iconRes, int titleRes) {
        mName = name;
        mIconRes = iconRes;
        mTitleRes = titleRes;
    }

    @Override
    public int getViewType() {
        // Makes DrawerListAdapter bind this row with the action layout.
        return TYPE_ACTION;
    }

    public String getName() {
        return mName;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }
}

/*
 * Immutable view row: the index picks the main-screen view, and the name and count are shown as
 * given.
 */
package com.belbeza.lucid.mobile.app.drawer;

/**
 * A drawer row that switches the main screen to one of its views, shown with a name and a count.
 */
public class ViewDrawerItem extends DrawerItem {

    private final int mViewIndex;
    private final String mName;
    /**
     * Kept as already formatted text and shown verbatim by the adapter.
     */
    private final String mCount;

    public ViewDrawerItem(int viewIndex, String name, String count) {
        mViewIndex = viewIndex;
        mName = name;
        mCount = count;
    }

    @Override
    public int getViewType() {
        return TYPE_VIEW;
    }

    public int getViewIndex() {
        return mViewIndex;
    }

    public String getName() {
        return mName;
    }

    public String getCount() {
        return mCount;
    }
}

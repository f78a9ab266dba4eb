/*
 * Base of the drawer rows; each subclass returns one of the three type constants.
 */
package com.belbeza.lucid.mobile.app.drawer;

/**
 * One row of the navigation drawer. The view type tells the adapter which row layout to use and
 * tells MainActivity what a click on the row means.
 */
public abstract class DrawerItem {

    /**
     * A new constant also needs a case in DrawerListAdapter, whose default treats unknown types as
     * dividers.
     */
    public static final int TYPE_DIVIDER = 1;
    public static final int TYPE_VIEW = 2;
    public static final int TYPE_ACTION = 4;

    public abstract int getViewType();
}

/*
 * Stateless row whose only job is to report TYPE_DIVIDER, which the adapter turns into a disabled
 * line.
 */
package com.belbeza.lucid.mobile.app.drawer;

/**
 * A separator line between drawer rows; clicking it does nothing.
 */
public class DividerDrawerItem extends DrawerItem {

    @Override
    public int getViewType() {
        return TYPE_DIVIDER;
    }
}

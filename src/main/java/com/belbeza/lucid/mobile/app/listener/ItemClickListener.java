/*
 * Callback for an item click given as a byte type and an id; FeatureListFragment sends 1 for
 * features and 2 for states.
 */
package com.belbeza.lucid.mobile.app.listener;


public interface ItemClickListener {

    void onItemClicked(byte itemType, int itemId);
}

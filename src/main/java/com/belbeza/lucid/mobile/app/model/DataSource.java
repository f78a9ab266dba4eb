/*
 * Minimal indexed read-only collection: an item count and the item at a position.
 */
package com.belbeza.lucid.mobile.app.model;

public interface DataSource<T> {

    int getItemCount();

    T getItemAt(int pos);
}

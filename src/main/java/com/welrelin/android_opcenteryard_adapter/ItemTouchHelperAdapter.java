/*
 * Callback contract for moving an item between two positions and for dismissing the item at one
 * position.
 */
package com.welrelin.android_opcenteryard_adapter;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}

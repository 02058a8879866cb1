/*
 * Extends LinearLayoutManager with a single change: canScrollVertically always reports false.
 * Orientation and reverse layout pass straight to the parent constructor.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager for the saddle list nested in a VIN row. The row wraps its content, and with
 * auto-measure the nested list is measured to the height of its rows; it does not scroll by
 * itself, so the outer list scrolls instead.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

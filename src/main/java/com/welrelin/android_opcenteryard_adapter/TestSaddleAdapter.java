/*
 * Reuses the parent's row binding and delete dialog unchanged; only the final removeSaddle step
 * differs.
 */
package com.welrelin.android_opcenteryard_adapter;

import android.content.Context;

import com.welrelin.android_opcenteryard.LoadValidationActivity;

import java.util.List;

/**
 * Nested adapter for the saddles of one TestView row in LoadValidationActivity: the same rows as
 * LoadScanEquipmentRecyclerViewAdapter, but a confirmed delete removes the saddle from the load
 * being validated.
 */
public class TestSaddleAdapter extends LoadScanEquipmentRecyclerViewAdapter {

    public TestSaddleAdapter(List<String> saddles, Context context) {
        super(saddles, context);
    }

    /**
     * The context passed in must be a LoadValidationActivity, or this cast throws a
     * ClassCastException.
     */
    @Override
    protected void removeSaddle(String saddle) {
        ((LoadValidationActivity) context).RemoveSaddle(saddle);
    }
}

/*
 * Turns a view of the activity into a window point for the showcase. The view is looked up once in
 * the constructor, and its position is read again on every call.
 */
package com.welrelin.android.atcshowcaseview.targets;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * Points at a view of the activity: horizontally at its centre, vertically a quarter of the way
 * down, so a tall view (a list) is marked near its top rather than in its middle.
 */
public class ViewTargetQuarterHeight implements Target {

    private final View mView;

    public ViewTargetQuarterHeight(int viewId, Activity activity) {
        mView = activity.findViewById(viewId);
    }

    @Override
    public Point getPoint() {
        // Only a view with both sizes zero counts as not laid out. Example: a view at (0, 200)
        // sized 1080 by 1600 gives the point (540, 600).
        if (mView == null || mView.getWidth() == 0 && mView.getHeight() == 0) {
            return null;
        }
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 4);
    }
}

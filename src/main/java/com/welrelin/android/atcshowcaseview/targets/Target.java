package com.welrelin.android.atcshowcaseview.targets;

import android.graphics.Point;

/**
 * Something a showcase can point at.
 */
public interface Target {

    /**
     * The point to highlight, in window coordinates, or null while it cannot be found (for
     * example before the view has been laid out).
     */
    Point getPoint();
}

/*
 * Declares animation operations: fading a view in or out over a duration with start or end
 * callbacks, and moving a ShowcaseView's target to a point.
 */
package com.welrelin.android.atcshowcaseview;

import android.graphics.Point;
import android.view.View;

interface AnimationFactory {

    interface AnimationStartListener {
        void onAnimationStart();
    }

    interface AnimationEndListener {
        void onAnimationEnd();
    }

    void fadeInView(final View view, final long duration, final AnimationStartListener listener);
    void fadeOutView(final View view, final long duration, final AnimationEndListener listener);
    void animateTargetToPoint(ShowcaseView showcaseView, Point point);
}

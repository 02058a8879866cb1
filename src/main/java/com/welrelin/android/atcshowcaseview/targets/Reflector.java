/*
 * Declares lookups of an action bar's home button and bar view, and showcasing action items by
 * position.
 */
package com.welrelin.android.atcshowcaseview.targets;

import android.view.View;
import android.view.ViewParent;

interface Reflector {

    enum ActionBarType {
        STANDARD, APP_COMPAT, ACTIONBAR_SHERLOCK
    }

    public View getHomeButton();

    public ViewParent getActionBarView();

    public void showcaseActionItem(int position);

}

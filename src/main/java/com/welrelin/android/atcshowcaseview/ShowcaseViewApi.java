/*
 * Public operations of a showcase overlay: show, hide and visibility check, button placement,
 * title, text and theme, and whether outside touches hide it or are blocked.
 */
package com.welrelin.android.atcshowcaseview;

import android.widget.RelativeLayout;

public interface ShowcaseViewApi {

    public void show();
    
    public void hide();

    public boolean isShowing();

    public void setButtonPosition(RelativeLayout.LayoutParams layoutParams);

    public void setHideOnTouchOutside(boolean hideOnTouch);
    
    public void setContentTitle(CharSequence title);
    
    public void setContentText(CharSequence text);

    public void setStyle(int theme);

    public void setBlocksTouches(boolean blocksTouches);

}

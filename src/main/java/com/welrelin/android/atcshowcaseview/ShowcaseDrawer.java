/*
 * Contract for drawing a showcase highlight: it reports size and blocked radius, sets colours,
 * draws at a scaled position into a bitmap buffer, copies it to a canvas and erases it.
 */
package com.welrelin.android.atcshowcaseview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface ShowcaseDrawer {

    public int getShowcaseWidth();

    public int getShowcaseHeight();

    public float getBlockedRadius();

    public void setShowcaseColour(int color);

    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier);

    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer);

    public void erase(Bitmap bitmapBuffer);

    public void setBackgroundColour(int backgroundColor);

}

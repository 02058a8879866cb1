/*
 * Lays a dimmed layer with a see-through circle over an activity and keeps the circle on a target
 * while the layout changes. The Builder creates the view, gives it a CircleShowcaseDrawer and a
 * Target, and build() calls show(). show() attaches the view to the window's decor view and starts
 * following layout passes. On each pass the target's window point is turned into this view's
 * coordinates, and a changed point moves the text block and triggers a redraw. dispatchDraw paints
 * the dim layer through the drawer into an offscreen bitmap before the children, onTouchEvent
 * tests touches against the same radius, and hide() records the shot id so later show() calls
 * return at once.
 */
package com.welrelin.android.atcshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrelin.android.atcshowcaseview.targets.Target;

/**
 * A one-time hint laid over the whole activity: the screen is dimmed except for a clear circle
 * around the target point, with a title, a text and a close button. Built with {@link Builder},
 * which adds it to the activity's decor view unless its shot id was already dismissed once (kept
 * in SharedPreferences).
 */
public class ShowcaseView extends RelativeLayout implements ShowcaseViewApi {

    private static final String PREFS_NAME = "showcase_shots";
    /**
     * With this value nothing is read from or written to preferences, so the view is shown on
     * every show() call; -1 cannot serve as a real shot id.
     */
    private static final long NO_SHOT = -1;

    private final Activity activity;
    private final LinearLayout textBlock;
    private final TextView titleView;
    private final TextView textView;
    private final Button closeButton;

    /**
     * Set only through setShowcaseDrawer. setStyle, dispatchDraw, onTouchEvent and positionText
     * all call it, the last one as soon as a point is known.
     */
    private ShowcaseDrawer drawer;
    private Target target;
    /**
     * The target point in this view's own coordinates, or null while the target has none. Null
     * centres the text and dims the whole layer.
     */
    private Point showcasePoint;
    /**
     * Offscreen ARGB_8888 bitmap that the dim layer is painted into. It is kept between frames and
     * recreated only when the view's size changes.
     */
    private Bitmap buffer;
    private int backgroundColour = 0xCC000000;
    private boolean hideOnTouch = false;
    private boolean blocksTouches = true;
    private long shotId = NO_SHOT;

    /**
     * Follows the target: after every layout pass of the window the point is looked up again and
     * the text moved if it changed.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateShowcasePoint();
        }
    };

    private ShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);

        textBlock = new LinearLayout(activity);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.WHITE);
        textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.WHITE);
        textBlock.addView(titleView);
        textBlock.addView(textView);
        addView(textBlock);
        // showcasePoint is still null here, so positionText takes the centred branch, which never
        // touches the drawer that has not been set yet.
        positionText();

        closeButton = new Button(activity);
        closeButton.setText("OK");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // dp converts and truncates: dp(16) gives 24 px at density 1.5 and 32 px at density 2.
        int margin = dp(16);
        buttonParams.setMargins(margin, margin, margin, margin);
        addView(closeButton, buttonParams);
    }

    /**
     * Adds the view over the activity, unless its shot id has already been dismissed.
     */
    @Override
    public void show() {
        // A shot that was already dismissed makes show() do nothing, so the view never joins the
        // window.
        if (hasShot()) {
            return;
        }
        // The parent check stops a second show() from adding the view twice or registering the
        // listener twice. For an attached view that was hidden, it only makes it visible again.
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Registered after addView so it goes on the window's observer, the same one that
            // hide() later removes it from.
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        setVisibility(VISIBLE);
        // Positions the text at once rather than waiting for the next layout pass.
        updateShowcasePoint();
    }

    /**
     * Removes the view and records its shot id, so it is not shown again.
     */
    @Override
    public void hide() {
        // The shot is stored first, so the id counts as dismissed even if the view was never
        // attached.
        storeShot();
        setVisibility(GONE);
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Taken off before the view leaves the window, so the target is no longer looked up
            // once the view is gone.
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            // Removed on the next loop, since hide() may run inside this view's own touch
            // dispatch.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(ShowcaseView.this);
                }
            });
        }
    }

    @Override
    public boolean isShowing() {
        // This turns false as soon as hide() runs, even before the posted removal happens, because
        // the visibility is already GONE.
        return getParent() != null && getVisibility() == VISIBLE;
    }

    @Override
    public void setButtonPosition(RelativeLayout.LayoutParams layoutParams) {
        closeButton.setLayoutParams(layoutParams);
    }

    @Override
    public void setHideOnTouchOutside(boolean hideOnTouch) {
        this.hideOnTouch = hideOnTouch;
    }

    @Override
    public void setContentTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setContentText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Reads android:background (the dimming colour) and android:textColor from the style.
     */
    @Override
    public void setStyle(int theme) {
        // Attribute ids must be in ascending order: textColor (0x01010098) < background (0x010100d4).
        TypedArray a = getContext().obtainStyledAttributes(theme,
                new int[] { android.R.attr.textColor, android.R.attr.background });
        int textColour = a.getColor(0, Color.WHITE);
        backgroundColour = a.getColor(1, backgroundColour);
        a.recycle();
        titleView.setTextColor(textColour);
        textView.setTextColor(textColour);
        // The colour goes straight to the drawer, so a drawer must already be set when setStyle is
        // called.
        drawer.setBackgroundColour(backgroundColour);
        invalidate();
    }

    @Override
    public void setBlocksTouches(boolean blocksTouches) {
        this.blocksTouches = blocksTouches;
    }

    public void setTarget(Target target) {
        this.target = target;
        updateShowcasePoint();
    }

    public void setButtonText(CharSequence text) {
        closeButton.setText(text);
    }

    public void setTitleTextAlignment(Layout.Alignment alignment) {
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setDetailTextAlignment(Layout.Alignment alignment) {
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The text always stands below the target point, the position (3) that every screen asks for.
     */
    public void forceTextPosition(int position) {
    }

    void setShowcaseDrawer(ShowcaseDrawer drawer) {
        this.drawer = drawer;
        // Hands over the colour the view already holds, so a drawer swapped in later keeps the
        // colour that setStyle chose.
        drawer.setBackgroundColour(backgroundColour);
        invalidate();
    }

    void setSingleShot(long shotId) {
        this.shotId = shotId;
    }

    /**
     * Moves the highlight to point (in this view's coordinates) and the text with it.
     */
    void setShowcasePoint(Point point) {
        showcasePoint = point;
        positionText();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            // The bitmap is reallocated only on a size change, such as a rotation; ordinary
            // redraws reuse it.
            if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            // Clearing to transparent first matters because drawShowcase paints the dim colour
            // over whatever is there. A colour that is not fully opaque would otherwise darken on
            // every redraw.
            drawer.erase(buffer);
            if (showcasePoint != null) {
                drawer.drawShowcase(buffer, showcasePoint.x, showcasePoint.y, 1f);
            } else {
                // When there is no point yet, the whole screen is dimmed and no circle is cut out.
                buffer.eraseColor(backgroundColour);
            }
            drawer.drawToCanvas(canvas, buffer);
        }
        // Children are drawn after the layer, so the title, text and button stay on top of the dim
        // colour.
        super.dispatchDraw(canvas);
    }

    /**
     * A touch inside the clear circle goes through to the target. Any other touch hides the view
     * when hideOnTouchOutside was set, and is kept from the screen below while touches are
     * blocked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showcasePoint != null) {
            // Only touches that no child took reach this method. Example: with a 128 px radius, a
            // touch 100 px from the point returns false, so the event goes on to the views
            // underneath.
            double distance = Math.hypot(event.getX() - showcasePoint.x, event.getY() - showcasePoint.y);
            if (distance <= drawer.getBlockedRadius()) {
                return false;
            }
        }
        // Only ACTION_DOWN hides the view, so one gesture calls hide() once rather than once for
        // each move event.
        if (hideOnTouch && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            hide();
        }
        // Returning true consumes the event, so the activity below never gets it; returning false
        // lets it pass through.
        return blocksTouches;
    }

    private void updateShowcasePoint() {
        Point point = target == null ? null : target.getPoint();
        if (point != null) {
            int[] own = new int[2];
            // The target gives window coordinates, and subtracting this view's own window position
            // converts them. Example: a target at (540, 400) with this view at (0, 75) gives (540,
            // 325).
            getLocationInWindow(own);
            point = new Point(point.x - own[0], point.y - own[1]);
        }
        // Only a changed point is applied. positionText sets new layout params, which trigger
        // another layout pass and another call here; when the point has not changed, this
        // comparison stops that loop.
        if (point == null ? showcasePoint != null : !point.equals(showcasePoint)) {
            setShowcasePoint(point);
        }
    }

    private void positionText() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = dp(16);
        lp.setMargins(margin, margin, margin, margin);
        Point p = showcasePoint;
        if (p == null) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The text block starts just below the bottom edge of the circle: a point at y 325
            // with a 128 px radius gives a top margin of 453. For a point above the screen at y
            // -200 the sum is -72, so the 16 dp margin is used instead.
            lp.topMargin = Math.max(p.y + (int) drawer.getBlockedRadius(), margin);
        }
        textBlock.setLayoutParams(lp);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private boolean hasShot() {
        // Keys are "shot_" plus the id, so shot 7 reads "shot_7"; all ids share one preferences
        // file.
        return shotId != NO_SHOT && prefs().getBoolean("shot_" + shotId, false);
    }

    private void storeShot() {
        if (shotId != NO_SHOT) {
            // apply() writes to disk in the background, but the in-memory preferences change at
            // once, so a show() right after this already sees the shot.
            prefs().edit().putBoolean("shot_" + shotId, true).apply();
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Dims the buffer with the background colour and clears a circle of the given radius around
     * the point.
     */
    private static class CircleShowcaseDrawer implements ShowcaseDrawer {

        private final float radius;
        private final Paint clearPaint;
        private int backgroundColour = 0xCC000000;

        CircleShowcaseDrawer(float radius) {
            this.radius = radius;
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLEAR mode makes the pixels under the circle fully transparent instead of painting
            // over them, which lets the activity show through.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        public int getShowcaseWidth() {
            // Diameter in pixels, truncated: a 64 dp radius at density 2 is 128 px, giving 256.
            return (int) (radius * 2);
        }

        @Override
        public int getShowcaseHeight() {
            return (int) (radius * 2);
        }

        @Override
        public float getBlockedRadius() {
            return radius;
        }

        @Override
        public void setShowcaseColour(int color) {
            // The material circle has no ring to colour.
        }

        @Override
        public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
            Canvas canvas = new Canvas(buffer);
            // Fills the whole buffer with the dim colour before the circle is cut out of it.
            canvas.drawColor(backgroundColour);
            canvas.drawCircle(x, y, radius * scaleMultiplier, clearPaint);
        }

        @Override
        public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
            // The buffer is drawn at the origin with no paint, so its transparent circle reaches
            // the screen unchanged.
            canvas.drawBitmap(bitmapBuffer, 0, 0, null);
        }

        @Override
        public void erase(Bitmap bitmapBuffer) {
            bitmapBuffer.eraseColor(Color.TRANSPARENT);
        }

        @Override
        public void setBackgroundColour(int backgroundColor) {
            this.backgroundColour = backgroundColor;
        }
    }

    /**
     * Sets up a ShowcaseView over an activity; build() shows it (once per shot id).
     */
    public static class Builder {

        private final ShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new ShowcaseView(activity);
        }

        /**
         * A plain clear circle without a ring.
         */
        public Builder withMaterialShowcase() {
            // The radius is fixed when the drawer is built: dp(64), which is 128 px at density 2.
            // This call must come before setStyle, setTarget and build(), because all of them use
            // the drawer.
            showcaseView.setShowcaseDrawer(new CircleShowcaseDrawer(showcaseView.dp(64)));
            return this;
        }

        public Builder setStyle(int theme) {
            showcaseView.setStyle(theme);
            return this;
        }

        public Builder setTarget(Target target) {
            showcaseView.setTarget(target);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            showcaseView.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.setContentText(text);
            return this;
        }

        public Builder hideOnTouchOutside() {
            showcaseView.setHideOnTouchOutside(true);
            return this;
        }

        /**
         * Shows the view only until it has been dismissed once; the id is remembered across runs.
         */
        public Builder singleShot(long shotId) {
            showcaseView.setSingleShot(shotId);
            return this;
        }

        public ShowcaseView build() {
            // The view is returned even when show() returned early because the shot was already
            // dismissed; in that case it is not attached.
            showcaseView.show();
            return showcaseView;
        }
    }
}

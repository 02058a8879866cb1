/*
 * Overlay view that draws the delivery-receipt framing bitmap at reduced opacity over a camera
 * preview. On the first draw it looks up the CameraPreview whose id is in previewResID and takes
 * its size in portrait orientation. It then caches a rectangle centred in that size, 1.15 times
 * the bitmap's width and 1.3 times its height. The bitmap is drawn only while _isReceipt is true,
 * and drawPreview just invalidates to request a redraw.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.yardmanagement.R;

public class CameraSiteView extends View {

	private Paint previewPaint;
	private Bitmap previewBitmap;
	private Rect _rect;
	public boolean _isReceipt = false;
	public int previewResID = 0;
	private Context _context;

	public CameraSiteView(Context context) {
		super(context);
		_context = context;

		initSightView();
	}

	public CameraSiteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;

		initSightView();
	}

	public CameraSiteView(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
		_context = context;

		initSightView();
	}

	protected void initSightView() {
		setFocusable(true);

		previewBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.deliveryreceiptcamerasite);

		previewPaint = new Paint();
		// 120 out of 255 is about 47% opaque, so the preview shows through the frame.
		previewPaint.setAlpha(120); // default is 255
	}

	public void drawPreview() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		try {

			// The rectangle is computed once and then reused, so a later resize of the preview
			// does not move it. If previewResID is not yet valid, the lookup fails, the exception
			// is logged, and the rectangle stays null so the next draw tries again.
			if ((_rect == null)) {
				CameraPreview cameraPreview = (CameraPreview) getRootView()
						.findViewById(previewResID);

				int realWidth = cameraPreview.getWidth();
				int realHeight = cameraPreview.getHeight();

				// use portrait dimensions
				if (realWidth > realHeight) {
					realWidth = cameraPreview.getHeight();
					realHeight = cameraPreview.getWidth();
				}

				// Example with a 1080x1920 preview and a 400x300 bitmap: the width is 460 and the
				// height 390, so left = (1080-460)/2 = 310, right = 770, top = (1920-390)/2 = 765
				// and bottom = 1155.
				int left = (realWidth - (int) (previewBitmap.getWidth() * 1.15))
						/ 2;

				int right = left + (int) (previewBitmap.getWidth() * 1.15);

				int top = (realHeight - (int) (previewBitmap.getHeight() * 1.3))
						/ 2;

				int bottom = top + (int) (previewBitmap.getHeight() * 1.3);

				_rect = new Rect(left, top, right, bottom);
			}

			if (_isReceipt) {
				canvas.drawBitmap(previewBitmap, null, _rect, previewPaint);
			}

		} catch (Exception ex) {
			Log.e("Exception", ex.getMessage());
		}

	}
}

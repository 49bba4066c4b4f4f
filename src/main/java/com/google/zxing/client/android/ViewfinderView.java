/*
 * Draws the scan overlay on top of the camera preview and redraws it about every 100 ms. Each
 * onDraw centres a frame in the view, masks the area outside it, outlines it, draws a laser line
 * whose alpha steps through an eight-value cycle, and plots recent result points scaled from
 * preview to view coordinates. Points arrive through addPossibleResultPoint and share a list with
 * onDraw under a lock. Points are drawn only after setPreviewSize has been given a positive size.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.mivanix.android.barcode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: the frame to aim the code into, the darkened mask around it,
 * a blinking laser line and the points the reader has found.
 */
public final class ViewfinderView extends View {
	private static final String TAG = "ViewfinderView";

	private static final int[] LASER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	/**
	 * Only the newest 20 points are kept; when a 21st arrives, the oldest is dropped.
	 */
	private static final int MAX_RESULT_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int frameColor;
	private final int laserColor;
	private final int maskColor;
	private final int resultPointColor;
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private int laserIndex;
	private int previewWidth;
	private int previewHeight;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		resultPointColor = getResources().getColor(R.color.possible_result_points);
	}

	/** The size of the camera frames, to place the found points over the preview. */
	public void setPreviewSize(int width, int height) {
		Log.i(TAG, "preview " + width + "x" + height);
		previewWidth = width;
		previewHeight = height;
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
				possibleResultPoints.remove(0);
			}
		}
		// postInvalidate works from any thread, and points come from the reader's callback on the
		// decode thread.
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Example: a 480x800 view gives a 360-wide frame, height min(400, 360) = 360, left
		// (480-360)/2 = 60, top (800-360)/2 = 220.
		int frameWidth = width * 3 / 4;
		int frameHeight = Math.min(height / 2, frameWidth);
		int left = (width - frameWidth) / 2;
		int top = (height - frameHeight) / 2;
		Rect frame = new Rect(left, top, left + frameWidth, top + frameHeight);

		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
		canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);

		paint.setColor(laserColor);
		paint.setAlpha(LASER_ALPHA[laserIndex]);
		// laserIndex cycles 0 to 7, so the line fades in and out over eight draws.
		laserIndex = (laserIndex + 1) % LASER_ALPHA.length;
		int middle = frame.centerY();
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 2, paint);

		if (previewWidth > 0 && previewHeight > 0) {
			paint.setColor(resultPointColor);
			synchronized (possibleResultPoints) {
				for (ResultPoint point : possibleResultPoints) {
					// Scales by view size over preview size, e.g. x = 320 in a 640-wide preview
					// lands at 320*480/640 = 240 in a 480-wide view.
					canvas.drawCircle(point.getX() * width / previewWidth,
							point.getY() * height / previewHeight, 6.0f, paint);
				}
			}
		}

		// Only the frame area is invalidated, so the laser keeps animating without the mask being
		// repainted each time.
		postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
	}

}

/*
 * Runs the scan screen. It opens the camera once the preview surface exists, starts the decoder
 * (DecodeHander) and requests one preview frame at a time. Each frame is posted to the decoder
 * with the preview width and height. A decode_failed answer re-arms the one-shot callback for the
 * next frame. decode_succeeded closes the camera and opens the result screen, or the registration
 * screen for a new user. onPause releases the camera and the decoder so that onResume can start
 * over.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.DecodeHander;
import com.google.zxing.client.android.ViewfinderResultPointCallback;
import com.google.zxing.client.android.ViewfinderView;

import java.util.Vector;

/**
 * The scanner: shows the camera preview and hands its frames, one at a time, to the decode
 * thread (through DecodeHander) until one holds an EAN-13 or CODE-128 code.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "ScanActivity";

	private Camera camera;

	private Camera.Size previewSize;

	private DecodeHander decodeHander;

	private ViewfinderView viewfinderView;

	private Vector<BarcodeFormat> decodeFormats;

	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume uses it to open the camera at once
	 * or to wait for the surface callback.
	 */
	private boolean hasSurface;

	// Answers of the decode thread: R.id.decode_succeeded (obj: the Result) or R.id.decode_failed.
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				Log.i(TAG, "decode_succeeded");
				// Closing the camera first sets it to null, so a late decode_failed cannot ask for
				// another frame.
				closeCamera();
				Result result = (Result) msg.obj;
				showResult(result.getBarcodeFormat().toString(), result.getText());
				break;
			case R.id.decode_failed:
				if (camera != null) {
					// With one-shot callbacks only one frame is in flight; the next is requested
					// only after the last one failed.
					camera.setOneShotPreviewCallback(ScanActivity.this);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		decodeFormats = new Vector<BarcodeFormat>(2);
		decodeFormats.add(BarcodeFormat.EAN_13);
		decodeFormats.add(BarcodeFormat.CODE_128);
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
		if (decodeHander != null) {
			// stops the decode thread and waits for it
			decodeHander.removeMessages(R.id.decode);
			decodeHander.handleMessage(Message.obtain(decodeHander, R.id.quit));
			decodeHander = null;
		}
		// Drops decoder answers still queued, so a late success cannot open a result after the
		// pause.
		handler.removeCallbacksAndMessages(null);
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// Relies on initCamera having set previewSize and decodeHander before it armed the
		// callback.
		Message.obtain(decodeHander, R.id.decode, previewSize.width, previewSize.height, data).sendToTarget();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
		} catch (Exception e) {
			// no camera, or it is in use
			Log.i(TAG, "camera: " + e);
			closeCamera();
			return;
		}
		// The viewfinder needs the preview size to map result points onto the view.
		previewSize = camera.getParameters().getPreviewSize();
		viewfinderView.setPreviewSize(previewSize.width, previewSize.height);
		camera.startPreview();
		// The decoder survives repeated initCamera calls and is rebuilt only after onPause has
		// cleared it.
		if (decodeHander == null) {
			decodeHander = new DecodeHander(this, decodeFormats, null,
					new ViewfinderResultPointCallback(viewfinderView));
		}
		camera.setOneShotPreviewCallback(this);
	}

	private void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void showResult(String format, String contents) {
		Intent intent = new Intent();
		if (StartActivity.newUser) {
			// Not registered yet: registration goes on to this result afterwards.
			InputYanZhengMaActivity.format = format;
			InputYanZhengMaActivity.contents = contents;
			InputYanZhengMaActivity.scanFlag = true;
			intent.setClass(ScanActivity.this, RegActivity.class);
		} else {
			intent.setClass(ScanActivity.this, ScanResultActivity.class);
			intent.putExtra("format", format);
			intent.putExtra("contents", contents);
		}
		startActivity(intent);
		// Finished so that the scanner does not stay on the back stack behind the result.
		ScanActivity.this.finish();
	}

}

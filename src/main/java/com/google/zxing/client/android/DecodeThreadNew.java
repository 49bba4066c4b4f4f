/*
 * Decodes camera preview frames on a dedicated looper thread. The constructor builds one
 * MultiFormatReader with the format, optional character set and point-callback hints. run()
 * creates the thread's Handler, opens the latch for getHandler() callers, then loops. Each decode
 * message becomes a full-frame luminance source that is binarized and read, and the outcome is
 * posted to the activity's handler. getHandler() blocks until run() has created the handler, so
 * the thread must be started first.
 */
package com.google.zxing.client.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.mivanix.android.barcode.R;
import com.mivanix.android.barcode.ScanActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes the preview frames on its own thread. Frames come as R.id.decode or R.id.decodestart
 * (obj: the YUV data, arg1: width, arg2: height); the answer goes to the activity's handler as
 * R.id.decode_succeeded (obj: the Result) or R.id.decode_failed. R.id.quit ends the thread.
 */
final class DecodeThreadNew extends Thread {
	private static final String TAG = "DecodeThreadNew";

	private final ScanActivity activity;
	private final MultiFormatReader multiFormatReader;
	/**
	 * Counted down once in run() after the handler exists, so a getHandler() caller that waits to
	 * the end gets the handler rather than null.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThreadNew(ScanActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet, ResultPointCallback resultPointCallback) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	Handler getHandler() {
		try {
			// An interrupt ends the wait early, and the handler returned may then still be null.
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case R.id.decode:
				case R.id.decodestart:
					decode((byte[]) message.obj, message.arg1, message.arg2);
					break;
				case R.id.quit:
					Log.i(TAG, "quit");
					Looper.myLooper().quit();
					break;
				}
			}
		};
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// The crop window is the whole width x height frame, not mirrored, so points come back in
		// preview coordinates.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// Reset after every attempt, success or not, so reader state from decodeWithState does
			// not carry into the next frame.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Log.i(TAG, "decoded " + rawResult.getBarcodeFormat() + " " + rawResult.getText());
			Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			// A frame with no code still gets an answer, which the activity's handler uses to ask
			// for the next frame.
			Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
		}
	}
}

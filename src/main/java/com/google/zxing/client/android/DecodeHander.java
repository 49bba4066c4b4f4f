/*
 * Relays scan-related messages from the caller's thread to a DecodeThreadNew worker that the
 * constructor starts at once. The constructor also sets up a MultiFormatReader with a
 * character-set hint and a result-point callback hint. decode and decodestart messages are copied
 * and forwarded to the worker's handler, decodenew is only logged, and quit tells the worker to
 * stop and then waits for it to end.
 */
package com.google.zxing.client.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ResultPointCallback;
import com.mivanix.android.barcode.R;
import com.mivanix.android.barcode.ScanActivity;

import java.util.Hashtable;
import java.util.Vector;

public final class DecodeHander extends Handler {
	private static final String TAG = "DecodeHander";

	public final static String BARCODE_BITMAP = "barcode_bitmap";

	private DecodeThreadNew decodeThreadNew = null;
	private final MultiFormatReader multiFormatReader;
	private Handler handler;
	Vector<BarcodeFormat> decodeFormats;
	String characterSet;

	public DecodeHander(ScanActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet,
			ResultPointCallback resultPointCallback) {
		this.multiFormatReader = new MultiFormatReader();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(
				3);
		this.decodeFormats = decodeFormats;
		this.characterSet = characterSet;

		// Hashtable rejects null values, so the character-set hint is put only when one was given.
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}

		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		this.multiFormatReader.setHints(hints);

		// The worker gets its own callback bound to the activity's viewfinder view, not the
		// resultPointCallback argument.
		decodeThreadNew = new DecodeThreadNew(activity, decodeFormats,
				characterSet, new ViewfinderResultPointCallback(
						activity.getViewfinderView()));

		decodeThreadNew.start();

	}

	Handler getHandler() {
		return handler;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decodenew:
			Log.i(TAG, "decodenew");

			break;
		case R.id.decode:
			Log.i(TAG, "decode");
			// A fresh message with the same what, arg1, arg2 and obj is needed because the
			// incoming one is still being dispatched and cannot be sent again.
			decodeThreadNew.getHandler().obtainMessage(
					message.what,
					message.arg1,
					message.arg2,
					message.obj).sendToTarget();
			break;
		case R.id.decodestart:
			Log.i(TAG, "decodestart");

			decodeThreadNew.getHandler().obtainMessage(
					message.what,
					message.arg1,
					message.arg2,
					message.obj).sendToTarget();

			break;
		case R.id.quit:
			Log.i(TAG, "quit");
			// After quit is sent, join blocks the thread running this handler until the worker
			// exits; an interrupt ends the wait early and is ignored.
			Message quit = Message.obtain(decodeThreadNew.getHandler(),
					R.id.quit);
			quit.sendToTarget();
			try {
				// Wait for the decode thread to finish
				decodeThreadNew.join();
			} catch (InterruptedException e) {
				// continue
			}

			break;
		}
	}

}

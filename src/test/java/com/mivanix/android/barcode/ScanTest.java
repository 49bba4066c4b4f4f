/*
 * Robolectric tests for the camera scanner. setUp opens ScanActivity from the home screen, fires
 * surfaceCreated by hand so the activity opens the camera and starts its preview, and takes the
 * camera from a private field. feed draws a one-row ZXing BitMatrix into a synthetic NV21 frame
 * and delivers it through the shadow camera's preview callback. The tests then wait for the
 * started screen, the next frame request, or the end of the decode thread.
 */
package com.mivanix.android.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Job 5: the scanner decodes camera frames with ZXing and opens the code's result. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private ActivityController<ScanActivity> controller;
	private ScanActivity scan;
	private Camera camera;

	@Before
	public void setUp() {
		StartActivity.imei = "863300000000001";
		// Starts as a registered user, so a decoded code opens its result rather than
		// registration.
		StartActivity.newUser = false;
		// opened by the home screen's scan button; its surface appears as on the device
		StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
		home.findViewById(R.id.scan_btn).performClick();
		controller = Robolectric.buildActivity(ScanActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		scan = controller.get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Robolectric creates no real surface, so each registered callback is told that the
		// surface exists, which is what opens the camera.
		shadowOf(preview).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(preview.getHolder()));
		camera = ReflectionHelpers.getField(scan, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
	}

	/** Feeds one NV21 preview frame with the code drawn in its middle (null: a blank frame). */
	private void feed(BitMatrix code) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame holds w*h luma bytes followed by w*h/2 interleaved chroma bytes, hence the
		// factor 3/2.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		// Luma 0xff is white, and chroma 128 is neutral, so the frame is blank apart from the
		// code.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		// Only row 0 of the matrix is read and repeated 100 times. The code must be no wider than
		// the preview and the preview at least 100 rows high; for example, a 380-wide code in a
		// 640x480 frame lands in columns 130 to 509 and rows 190 to 289.
		for (int y = 0; code != null && y < 100; y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, 0)) {
					frame[(size.height / 2 - 50 + y) * size.width + (size.width - code.getWidth()) / 2 + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void ean13FrameOpensItsResult() {
		// The EAN-13 code is drawn 380 pixels wide and 1 row high, and feed stretches it to 100
		// rows.
		feed(new EAN13Writer().encode("6901234567892", BarcodeFormat.EAN_13, 380, 1));
		Intent result = AppTestSupport.waitForStarted(ScanResultActivity.class);
		assertEquals("EAN_13", result.getStringExtra("format"));
		assertEquals("6901234567892", result.getStringExtra("contents"));
		// After a successful decode the camera is released and the scanner closes.
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void code128FrameOpensSupervisionCodeResult() {
		feed(new Code128Writer().encode("81234567890123456789", BarcodeFormat.CODE_128, 400, 1));
		ScanResultActivity result = AppTestSupport.launch(ScanResultActivity.class,
				AppTestSupport.waitForStarted(ScanResultActivity.class));
		assertEquals(result.getString(R.string.code128_result),
				((TextView) result.findViewById(R.id.result_title)).getText().toString());
	}

	@Test
	public void blankFrameAsksForNextFrame() {
		feed(null);
		// A one-shot callback is cleared once it fires, so it is reset here to show that the
		// scanner sets a new one.
		camera.setOneShotPreviewCallback(null); // the one-shot callback is spent
		// The scanner asking for the next frame shows up as the scan activity being set again as
		// the shadow's preview callback.
		AppTestSupport.waitFor("the next frame", () -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") == scan);
		assertNull(shadowOf(scan).getNextStartedActivity());
		assertFalse(scan.isFinishing());
	}

	@Test
	public void newUserScanGoesToRegistration() {
		StartActivity.newUser = true;
		InputYanZhengMaActivity.scanFlag = false;
		feed(new EAN13Writer().encode("6901234567892", BarcodeFormat.EAN_13, 380, 1));
		AppTestSupport.waitForStarted(RegActivity.class);
		// A new user's scan is kept in InputYanZhengMaActivity's static fields until registration
		// ends.
		assertTrue(InputYanZhengMaActivity.scanFlag);
		assertEquals("EAN_13", InputYanZhengMaActivity.format);
		assertEquals("6901234567892", InputYanZhengMaActivity.contents);
	}

	@Test
	public void leavingStopsDecodeThreadAndCamera() {
		// The field names are read as the activity declares them.
		Thread decoder = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "decodeHander"), "decodeThreadNew");
		assertTrue(decoder.isAlive());
		// Pausing alone is enough to stop the decode thread and release the camera.
		controller.pause();
		assertFalse(decoder.isAlive());
		assertTrue(shadowOf(camera).isReleased());
	}
}

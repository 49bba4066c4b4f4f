package com.mivanix.android.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 2: registration by phone number and code, and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private static final String PHONE = "13800138000";

	@Before
	public void setUp() {
		AppTestSupport.server();
		// These static flags are shared with other screens and tests, so each test begins as a new
		// user with no pending scan.
		StartActivity.newUser = true;
		InputYanZhengMaActivity.scanFlag = false;
	}

	@Test
	public void newUserRegistersAndThenStartsAtTheMainTabs() {
		String imei = "861100000000010";
		AppTestSupport.phone(imei);
		// The screens are launched without the launcher, so the IMEI they send is set on
		// StartActivity by hand.
		StartActivity.imei = imei;
		RegActivity reg = AppTestSupport.launch(RegActivity.class, new Intent());
		reg.findViewById(R.id.btn_reg).performClick();
		InputPhoneActivity phone = AppTestSupport.launch(InputPhoneActivity.class,
				AppTestSupport.waitForStarted(InputPhoneActivity.class));
		EditText field = (EditText) phone.findViewById(R.id.input_phone);
		// A 10-digit number and an 11-digit number starting with 2 are both refused on the phone,
		// with the phone_error field error.
		for (String wrong : new String[] { "1380013800", "23800138000" }) {
			field.setText(wrong);
			phone.findViewById(R.id.reg_btn).performClick();
			assertEquals(phone.getString(R.string.phone_error), String.valueOf(field.getError()));
		}
		// No code has been issued, which proves that the refused numbers never reached the server.
		assertNull(AppTestSupport.server().issuedCode(imei));
		field.setText(PHONE);
		phone.findViewById(R.id.reg_btn).performClick();

		InputYanZhengMaActivity code = AppTestSupport.launch(InputYanZhengMaActivity.class,
				AppTestSupport.waitForStarted(InputYanZhengMaActivity.class));
		String issued = AppTestSupport.server().issuedCode(imei);
		enter(code, wrong(issued));
		AppTestSupport.pressOk(code.getString(R.string.yanzhengma_error));
		// A wrong code leaves the screen open so the user can try again.
		assertFalse(code.isFinishing());
		enter(code, issued);
		AppTestSupport.pressOk(code.getString(R.string.usercheck_success));
		AppTestSupport.waitForStarted(TabMainMenuActivity.class);
		assertFalse(StartActivity.newUser);

		// With newUser forced back to true, reaching the main tabs from the launcher shows that
		// the registration is now known for this IMEI.
		StartActivity.newUser = true;
		Robolectric.buildActivity(InitActivity.class).setup();
		AppTestSupport.waitForStarted(TabMainMenuActivity.class);
	}

	@Test
	public void scanBeforeRegisteringContinuesToItsResult() throws Exception {
		String imei = "861100000000011";
		StartActivity.imei = imei;
		issueCode(imei);
		InputYanZhengMaActivity.format = "EAN_13";
		InputYanZhengMaActivity.contents = "6901234567892";
		// This reproduces the state that a scan made before registering leaves behind; ScanTest
		// checks that a new user's scan sets these fields.
		InputYanZhengMaActivity.scanFlag = true;
		InputYanZhengMaActivity code = AppTestSupport.launch(InputYanZhengMaActivity.class, new Intent());
		enter(code, AppTestSupport.server().issuedCode(imei));
		Intent result = AppTestSupport.waitForStarted(ScanResultActivity.class);
		assertEquals("EAN_13", result.getStringExtra("format"));
		assertEquals("6901234567892", result.getStringExtra("contents"));
	}

	@Test
	public void phoneRefusedOrUnsentShowsItsDialogAndNoCodeScreen() throws Exception {
		String imei = "861100000000020";
		StartActivity.imei = imei;
		InputPhoneActivity phone = AppTestSupport.launch(InputPhoneActivity.class, new Intent());
		((EditText) phone.findViewById(R.id.input_phone)).setText(PHONE);
		AppTestSupport.server().stop();
		try {
			InputPhoneActivity left = AppTestSupport.launch(InputPhoneActivity.class, new Intent());
			((EditText) left.findViewById(R.id.input_phone)).setText(PHONE);
			left.findViewById(R.id.reg_btn).performClick();
			// The back press comes while the request is still running; its failure must not show a
			// dialog on the screen that was left.
			leaveBeforeReply(left, SubmitPhoneThread.class);

			// The first screen is still open and receives the reg_error dialog itself, and it
			// stays open afterwards.
			phone.findViewById(R.id.reg_btn).performClick();
			AppTestSupport.pressOk(phone.getString(R.string.reg_error));
			assertFalse(phone.isFinishing());
		} finally {
			AppTestSupport.restartServer(null);
		}

		for (int i = 0; i < 5; i++) {
			issueCode(imei);
		}
		phone.findViewById(R.id.reg_btn).performClick();
		waitForReply(SubmitPhoneThread.class);
		AppTestSupport.pressOk(phone.getString(R.string.phone_max_errorcount));
		List<String> started = new ArrayList<>();
		// Drains everything that the phone screen started. Only RegActivity is expected, so
		// neither the network failure nor the refusal ever opened the code screen.
		for (Intent i; (i = shadowOf(phone).getNextStartedActivity()) != null;) {
			started.add(i.getComponent().getShortClassName());
		}
		assertEquals(Arrays.asList(".RegActivity"), started);
	}

	@Test
	public void codeUnissuedOrTriedTooOftenShowsItsDialogAndCloses() throws Exception {
		String imei = "861100000000021";
		StartActivity.imei = imei;
		// No code was issued for this IMEI, so the check fails and the code screen shows
		// network_error and closes.
		InputYanZhengMaActivity left = AppTestSupport.launch(InputYanZhengMaActivity.class, new Intent());
		enter(left, "123456");
		leaveBeforeReply(left, SubmitYanzhengmaThread.class);

		InputYanZhengMaActivity code = AppTestSupport.launch(InputYanZhengMaActivity.class, new Intent());
		enter(code, "123456");
		AppTestSupport.pressOk(code.getString(R.string.network_error));
		assertTrue(code.isFinishing());

		issueCode(imei);
		code = AppTestSupport.launch(InputYanZhengMaActivity.class, new Intent());
		String wrong = wrong(AppTestSupport.server().issuedCode(imei));
		// Two wrong tries each show yanzhengma_error, and the third shows the max-count message
		// and closes the screen.
		for (int reply : new int[] { R.string.yanzhengma_error, R.string.yanzhengma_error,
				R.string.yanzhengma_max_errorcount }) {
			enter(code, wrong);
			AppTestSupport.pressOk(code.getString(reply));
		}
		assertTrue(code.isFinishing());
	}

	@Test
	public void signErrorsShowTheirDialogAndLeave() throws Exception {
		StartActivity.imei = "861100000000030";
		// The stand-in checks no signatures: a server that refuses them answers "-2" and "-4".
		AppTestSupport.server().stop();
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
		refusing.createContext("/submitPhone", exchange -> answer(exchange, "-2"));
		refusing.createContext("/submitYanzhengma", exchange -> answer(exchange, "-4"));
		refusing.start();
		try {
			InputPhoneActivity phone = AppTestSupport.launch(InputPhoneActivity.class, new Intent());
			((EditText) phone.findViewById(R.id.input_phone)).setText(PHONE);
			phone.findViewById(R.id.reg_btn).performClick();
			AppTestSupport.pressOk(phone.getString(R.string.phone_sign_error));
			// After the sign error the phone screen sends the user back to RegActivity.
			AppTestSupport.waitForStarted(RegActivity.class);

			InputYanZhengMaActivity code = AppTestSupport.launch(InputYanZhengMaActivity.class, new Intent());
			enter(code, "123456");
			AppTestSupport.pressOk(code.getString(R.string.phone_sign_error));
			assertTrue(code.isFinishing());
		} finally {
			refusing.stop(0);
			AppTestSupport.restartServer(null);
		}
	}

	private static void answer(HttpExchange exchange, String reply) throws IOException {
		// The content length is the number of chars, which equals the GB2312 byte count only
		// because these replies are ASCII.
		exchange.sendResponseHeaders(200, reply.length());
		exchange.getResponseBody().write(reply.getBytes("GB2312"));
		exchange.close();
	}

	/** Presses back on a screen whose request is under way; its reply then shows no dialog there. */
	private static void leaveBeforeReply(Activity left, Class<? extends Thread> thread) {
		// The dialog count is taken before the back press, so a dialog raised later by the reply
		// is detected.
		int shown = ShadowDialog.getShownDialogs().size();
		left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForReply(thread);
		assertEquals("no dialog on the screen that was left", shown, ShadowDialog.getShownDialogs().size());
	}

	private static void waitForReply(Class<? extends Thread> thread) {
		// Done once no live thread is an instance of the request's class, meaning that request has
		// ended.
		AppTestSupport.waitFor("the reply", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread::isInstance));
		// Idling afterwards runs the reply that the thread posted, before the caller checks for
		// dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void issueCode(String imei) throws Exception {
		AppTestSupport.fetch("http://127.0.0.1:18089/submitPhone?imei=" + imei + "&phone=" + PHONE);
	}

	private static String wrong(String code) {
		// Returns a six-digit code that always differs from the issued one: "000000", or "111111"
		// when the issued code is itself "000000".
		return code.equals("000000") ? "111111" : "000000";
	}

	private static void enter(InputYanZhengMaActivity activity, String code) {
		((EditText) activity.findViewById(R.id.input_yanzhemgma)).setText(code);
		activity.findViewById(R.id.check_btn).performClick();
	}
}

/*
 * Drives the "more info" screens under Robolectric against the local test server: the
 * recommended-apps list and the page a row opens, and the feedback form. Sent feedback ends up in
 * the file named by the feedback.file system property, so the tests point it at a temp file and
 * read it back. setUp sets the phone and the static StartActivity fields before each test. Where a
 * click starts a screen, the test takes the started intent from AppTestSupport.waitForStarted and
 * launches that activity itself. Tests that stop the server or set the property undo it in
 * finally, so later tests start from the same state.
 */
package com.mivanix.android.moreinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.mivanix.android.barcode.AppTestSupport;
import com.mivanix.android.barcode.R;
import com.mivanix.android.barcode.StartActivity;
import com.mivanix.android.barcode.TabMainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 14: the recommended apps and their pages, and feedback sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		// The same number goes to the phone and to the static StartActivity.imei, and the saved
		// feedback line is checked against it. Static fields outlive a test, so address is set
		// here rather than kept from an earlier one.
		AppTestSupport.phone("862200000000003");
		StartActivity.imei = "862200000000003";
		StartActivity.address = null;
	}

	/** Waits for an alert dialog with this message and returns it. */
	private static AlertDialog dialogSaying(String message) {
		// The message is read through the dialog's shadow and compared as a String, so waitFor
		// keeps polling until the background request posts this dialog. A dialog with any other
		// message does not end the wait.
		AppTestSupport.waitFor("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void recommendedAppsListOpensAnAppsPage() throws Exception {
		MoreInfoActivity more = AppTestSupport.launch(MoreInfoActivity.class, null);
		// Robolectric does not start activities on its own, so the intent this click started is
		// fetched and launched by hand.
		more.findViewById(R.id.moreinfo_title).performClick();
		JingPinTuiJianListActivity apps = AppTestSupport.launch(JingPinTuiJianListActivity.class,
				AppTestSupport.waitForStarted(JingPinTuiJianListActivity.class));
		ListView list = apps.findViewById(R.id.jingpin_list);
		// The adapter is set only once the server's answer is handled, so it stays null until
		// then.
		AppTestSupport.waitFor("the recommended apps", () -> list.getAdapter() != null);
		assertEquals(List.of("家庭健康档案", "附近医院查询"), AppTestSupport.rowTexts(list, R.id.title));

		// Row 1 is the second title, and the page it opens must carry that same title.
		shadowOf(list).performItemClick(1);
		JingPinDetailActivity detail = AppTestSupport.launch(JingPinDetailActivity.class,
				AppTestSupport.waitForStarted(JingPinDetailActivity.class));
		// The shadow only records the URL it was asked to load, so the test fetches that URL
		// itself to check it is the clicked app's page.
		String url = shadowOf((WebView) detail.findViewById(R.id.jingpinDetailWebView)).getLastLoadedUrl();
		assertTrue(url, AppTestSupport.fetch(url).contains("<title>附近医院查询</title>"));
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndASentOneReachesTheServer() throws Exception {
		// A fresh temp file is named through the property so the sent feedback can be read back;
		// finally clears the property and deletes the file.
		File kept = File.createTempFile("feedback", ".txt");
		System.setProperty("feedback.file", kept.getPath());
		try {
			MoreInfoActivity more = AppTestSupport.launch(MoreInfoActivity.class, null);
			more.findViewById(R.id.yijianfankui_btn).performClick();
			YiJianFanKuiActivity form = AppTestSupport.launch(YiJianFanKuiActivity.class,
					AppTestSupport.waitForStarted(YiJianFanKuiActivity.class));
			EditText content = form.findViewById(R.id.yijian_content);
			// Spaces alone count as empty: the form sets an error on the field and shows no
			// dialog, so nothing is sent.
			content.setText("   ");
			form.findViewById(R.id.submit_yijian_btn).performClick();
			assertEquals(form.getString(R.string.input_yijianfankui), String.valueOf(content.getError()));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			content.setText("Show expiry dates & reminders, please");
			form.findViewById(R.id.submit_yijian_btn).performClick();
			// The success dialog appears only after the server has answered, so the file is read
			// after it.
			AlertDialog done = dialogSaying(form.getString(R.string.submit_yijianfankui_success));
			assertTrue(Files.readString(kept.toPath()).contains("imei=862200000000003\taddress=\temail=\t"
					+ "detail=Show expiry dates & reminders, please"));
			// Confirming the success dialog leads on to the main tab menu.
			done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppTestSupport.waitForStarted(TabMainMenuActivity.class);
		} finally {
			System.clearProperty("feedback.file");
			kept.delete();
		}
	}

	@Test
	public void feedbackTheServerCannotKeepReportsAnError() {
		// The server answers "-1" when it cannot keep the feedback.
		System.setProperty("feedback.file", new File(System.getProperty("java.io.tmpdir"), "no-such-folder/f.txt").getPath());
		// The path lies inside a folder that does not exist, so the server cannot write the
		// feedback.
		try {
			YiJianFanKuiActivity form = AppTestSupport.launch(YiJianFanKuiActivity.class, null);
			((EditText) form.findViewById(R.id.yijian_content)).setText("Larger print, please");
			form.findViewById(R.id.submit_yijian_btn).performClick();
			// The form reports this with the same network_error message it uses when no server
			// answers.
			dialogSaying(form.getString(R.string.network_error));
		} finally {
			System.clearProperty("feedback.file");
		}
	}

	@Test
	public void withoutServerNoAppsListAndFeedbackReportsNetworkError() {
		// With the server stopped every request fails; finally brings it back for later tests.
		AppTestSupport.server().stop();
		try {
			JingPinTuiJianListActivity apps = AppTestSupport.launch(JingPinTuiJianListActivity.class, null);
			// The handler's log line shows the failed answer has been handled, so only after it
			// does a null adapter prove no list was made.
			AppTestSupport.waitFor("the list's answer",
					() -> AppTestSupport.logged("JingPinTuiJianListActivity", "getJingPinHandler()"));
			assertNull(((ListView) apps.findViewById(R.id.jingpin_list)).getAdapter());

			YiJianFanKuiActivity form = AppTestSupport.launch(YiJianFanKuiActivity.class, null);
			((EditText) form.findViewById(R.id.yijian_content)).setText("no network");
			form.findViewById(R.id.submit_yijian_btn).performClick();
			// Confirming the error dialog finishes the form; idle first runs the work this posted
			// on the main looper.
			dialogSaying(form.getString(R.string.network_error)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(form.isFinishing());

			String url = "http://127.0.0.1:18089/jingpin/1.html";
			JingPinDetailActivity detail = AppTestSupport.launch(JingPinDetailActivity.class, new Intent().putExtra("url", url));
			WebView page = detail.findViewById(R.id.jingpinDetailWebView);
			// The shadow never really loads, so the load error is raised by hand on the page's
			// client, which then loads the bundled error page.
			shadowOf(page).getWebViewClient().onReceivedError(page, -6, "refused", url);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("file:///android_asset/html/neterror.html", shadowOf(page).getLastLoadedUrl());
		} finally {
			AppTestSupport.restartServer(null);
		}
	}
}

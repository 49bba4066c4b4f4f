package com.mivanix.android.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.android.barcode.history.HistoryManager;
import com.mivanix.android.barcode.myyaoxiang.MyYaoXiangAddItemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/** Job 6 (and the typed code of job 4): the code's page, what the bridge reads from it, history and the box form. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		AppTestSupport.phone("862200000000002");
		StartActivity.imei = "862200000000002";
		StartActivity.address = null;
		ScanResultActivity.jianguanmaFlag = false;
		ScanResultActivity.myyaoshengchanriqi = "";
		ScanResultActivity.myyaoyouxiaoqizhi = "";
	}

	private static ScanResultActivity result(String format, String code) {
		return AppTestSupport.launch(ScanResultActivity.class,
				new Intent().putExtra("format", format).putExtra("contents", code));
	}

	/** Plays the page's part: the WebView finishes loading, and the page's script hands its HTML to the bridge. */
	private static WebView showPage(ScanResultActivity result) throws Exception {
		WebView web = result.findViewById(R.id.mainResultWebView);
		// Robolectric's WebView does not run the page, so its load is finished by hand with the
		// URL that the activity asked for.
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// toASCIIString percent-encodes any non-ASCII characters, such as a Chinese title in the
		// query, so that the URL can be opened.
		String html = AppTestSupport.fetch(new URI(url).toASCIIString());
		((MyJavaScript) shadowOf(web).getJavascriptInterface("HTMLOUT")).showHTML("<head>" + html + "</head>");
		// Idling runs whatever the bridge posted to the main thread before the caller's
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return web;
	}

	private static Map<String, Object> newestHistory(ScanResultActivity result) {
		List<Map<String, Object>> rows = new HistoryManager(result).getHistoryDetailItem();
		// Treats row 0 as the newest entry and returns null when the history is empty.
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void typedCodeShowsMedicineSavesHistoryAndFillsBoxForm() throws Exception {
		StartActivity home = AppTestSupport.launch(StartActivity.class, null);
		EditText code = home.findViewById(R.id.input_code);
		// Twelve digits are refused with a toast, and no activity is started.
		code.setText("690123456789");
		home.findViewById(R.id.querycode_btn).performClick();
		assertEquals(home.getString(R.string.barcode_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		code.setText("6901234567892");
		home.findViewById(R.id.querycode_btn).performClick();
		ScanResultActivity result = AppTestSupport.launch(ScanResultActivity.class, shadowOf(home).getNextStartedActivity());
		String url = shadowOf((WebView) result.findViewById(R.id.mainResultWebView)).getLastLoadedUrl();
		// The typed 13-digit code goes to the drug page with the code in its query.
		assertTrue(url, url.contains("drugsNew.jsp") && url.contains("code=6901234567892"));
		showPage(result);
		assertEquals("阿莫西林胶囊", ScanResultActivity.myyaopinmingcheng);
		assertEquals("华康制药有限公司", ScanResultActivity.myyaochangjia);
		Map<String, Object> saved = newestHistory(result);
		assertEquals("6901234567892", saved.get("barcode_content"));
		// Typed input is saved in history as EAN_13, the same as a scanned one.
		assertEquals("EAN_13", saved.get("format"));
		assertEquals("阿莫西林胶囊", saved.get("mingcheng"));

		result.findViewById(R.id.myyaopin_btn).performClick();
		MyYaoXiangAddItemActivity form = AppTestSupport.launch(MyYaoXiangAddItemActivity.class,
				shadowOf(result).getNextStartedActivity());
		assertEquals("阿莫西林胶囊", text(form, R.id.mingchen));
		assertEquals("华康制药有限公司", text(form, R.id.changjia));
	}

	@Test
	public void supervisionCodeBringsItsDatesIntoTheForm() throws Exception {
		Intent add = null;
		for (String format : new String[] { "CODE_128", "userinput" }) {
			// The dates are cleared on each pass, so the second format proves that its own page
			// set them again.
			ScanResultActivity.myyaoshengchanriqi = "";
			ScanResultActivity.myyaoyouxiaoqizhi = "";
			ScanResultActivity result = result(format, "81234567890123456789");
			showPage(result);
			// The 20-digit code is saved as CODE_128 whether it was scanned or typed.
			assertEquals(format, "CODE_128", newestHistory(result).get("format"));
			result.findViewById(R.id.myyaopin_btn).performClick();
			add = shadowOf(result).getNextStartedActivity();
			assertTrue(format, add.getBooleanExtra("jianguanmaFlag", false));
			// The dates travel as yyyyMMdd extras, and the form shows them as yyyy-MM-dd.
			assertEquals(format, "20260301", add.getStringExtra("shengchanriqi"));
			assertEquals(format, "20290228", add.getStringExtra("youxiaoqizhi"));
		}
		MyYaoXiangAddItemActivity form = AppTestSupport.launch(MyYaoXiangAddItemActivity.class, add);
		assertEquals("感冒灵颗粒", text(form, R.id.mingchen));
		assertEquals("2026-03-01", text(form, R.id.shengchanriqi));
		assertEquals("2029-02-28", text(form, R.id.youxiaoqizhi));
	}

	@Test
	public void unlistedCodeHidesAddButtonAndLoadErrorShowsErrorPage() throws Exception {
		ScanResultActivity result = result("EAN_13", "6900000000000");
		WebView web = showPage(result);
		assertEquals(View.INVISIBLE, result.findViewById(R.id.myyaopin_btn).getVisibility());
		assertNull(newestHistory(result));

		// -2 is WebViewClient.ERROR_HOST_LOOKUP, and the activity's client reacts to it by loading
		// the bundled error page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/html/neterror.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void titleQueryLoadsTheSearchPage() throws Exception {
		// The stale flag checks that a title search still hides the add button.
		ScanResultActivity.jianguanmaFlag = true; // as a supervision code's page leaves it
		InputTitleActivity input = AppTestSupport.launch(InputTitleActivity.class, null);
		EditText title = input.findViewById(R.id.input_title);
		// An empty title sets title_error on the field and starts nothing.
		input.findViewById(R.id.queryTitle_btn).performClick();
		assertEquals(input.getString(R.string.title_error), String.valueOf(title.getError()));
		assertNull(shadowOf(input).getNextStartedActivity());

		// Choosing the symptom category is what puts title_cata=zhengzhuang into the URL.
		input.findViewById(R.id.input_zhengzhuang).performClick();
		title.setText("头痛");
		input.findViewById(R.id.queryTitle_btn).performClick();
		ScanResultActivity result = AppTestSupport.launch(ScanResultActivity.class, shadowOf(input).getNextStartedActivity());
		String url = shadowOf((WebView) result.findViewById(R.id.mainResultWebView)).getLastLoadedUrl();
		assertTrue(url, url.contains("ShowResult") && url.contains("title_cata=zhengzhuang") && url.contains("code=" + URLEncoder.encode("头痛")));
		assertEquals(View.INVISIBLE, result.findViewById(R.id.myyaopin_btn).getVisibility());
		showPage(result);
		// A title search writes no history row, even after its page is shown.
		assertNull(newestHistory(result));
	}
}

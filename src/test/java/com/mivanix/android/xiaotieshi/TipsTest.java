/*
 * Checks the tips screens against the local test server: the home list shows the server's five
 * most viewed tip titles, the "more" list shows every tip, and viewing a tip page raises its count
 * on the server. topFive reads the server's ranking directly, so the expectations follow the
 * server's data and not fixed titles. The last test stops the server and checks that both lists
 * stay empty and that a failed page load shows the bundled error page.
 */
package com.mivanix.android.xiaotieshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.mivanix.android.barcode.AppTestSupport;
import com.mivanix.android.barcode.R;
import com.mivanix.android.barcode.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4 and 7: the home tips, the full tips list, and a viewed tip counted on the server. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
		AppTestSupport.phone("862200000000001");
	}

	/** The titles of the server's five most viewed tips, in its order. */
	private static List<String> topFive() {
		List<String> titles = new ArrayList<>();
		// The answer is GB2312 text with entries split by '|', and each entry's title comes before
		// its first '%'; "A%1|B%2" gives [A, B].
		try (InputStream in = new URL("http://127.0.0.1:18089/getXiaoTieShiTitle").openStream()) {
			for (String tip : new String(in.readAllBytes(), "GB2312").split("\\|")) {
				titles.add(tip.split("%")[0]);
			}
		} catch (Exception e) {
			// Wrapped unchecked so the waitFor lambda can call it.
			throw new RuntimeException(e);
		}
		return titles;
	}

	@Test
	public void homeListsTopTipsMoreListsAllAndAViewedTipRises() {
		StartActivity home = AppTestSupport.launch(StartActivity.class, null);
		ListView homeList = home.findViewById(R.id.xiaotieshi_list);
		AppTestSupport.waitFor("the home tips", () -> homeList.getAdapter() != null);
		List<String> top = AppTestSupport.rowTexts(homeList, R.id.title);
		// The home rows must match the server's ranking in order, and there must be exactly five.
		assertEquals(topFive(), top);
		assertEquals(5, top.size());
		shadowOf(homeList).performItemClick(0);
		// Clicking the first row starts the tip page with that row's title as an extra.
		assertEquals(top.get(0), AppTestSupport.waitForStarted(XiaoTieShiDetailActivity.class).getStringExtra("title"));

		home.findViewById(R.id.xiaotieshimore_btn).performClick();
		XiaoTieShiMoreListActivity more = AppTestSupport.launch(XiaoTieShiMoreListActivity.class,
				AppTestSupport.waitForStarted(XiaoTieShiMoreListActivity.class));
		ListView all = more.findViewById(R.id.xiaotieshimore_list);
		AppTestSupport.waitFor("all tips", () -> all.getAdapter() != null);
		List<String> titles = AppTestSupport.rowTexts(all, R.id.title);
		// Six titles that include the top five leave exactly one tip outside it.
		assertEquals(6, titles.size());
		assertTrue(titles.containsAll(top));

		String rest = titles.stream().filter(t -> !top.contains(t)).findFirst().get();
		shadowOf(all).performItemClick(titles.indexOf(rest));
		Intent tip = AppTestSupport.waitForStarted(XiaoTieShiDetailActivity.class);
		XiaoTieShiDetailActivity detail = AppTestSupport.launch(XiaoTieShiDetailActivity.class, tip);
		WebView page = detail.findViewById(R.id.xiaotieshiDetailWebView);
		String url = shadowOf(page).getLastLoadedUrl();
		// The page loads the url it was given in the intent.
		assertEquals(tip.getStringExtra("url"), url);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The shadow never finishes a load, so onPageFinished is called by hand on each poll,
		// repeating until the server's top five contains rest.
		AppTestSupport.waitFor(rest + " among the five most viewed", () -> {
			client.onPageFinished(page, url);
			return topFive().contains(rest);
		});
	}

	@Test
	public void withoutServerNoTipsAndPageErrorShowsErrorPage() {
		AppTestSupport.server().stop();
		try {
			StartActivity home = AppTestSupport.launch(StartActivity.class, null);
			XiaoTieShiMoreListActivity more = AppTestSupport.launch(XiaoTieShiMoreListActivity.class, null);
			// Waiting for both handlers' log lines ensures the failed answers were handled, so the
			// null adapters after it are final and not still pending.
			AppTestSupport.waitFor("both lists' answers", () -> AppTestSupport.logged("StartActivity", "getXiaoTieShiHandler()")
					&& AppTestSupport.logged("XiaoTieShiMoreListActivity", "getXiaoTieShiMoreHandler()"));
			assertNull(((ListView) home.findViewById(R.id.xiaotieshi_list)).getAdapter());
			assertNull(((ListView) more.findViewById(R.id.xiaotieshimore_list)).getAdapter());

			String url = "http://127.0.0.1:18089/tips/1.html";
			XiaoTieShiDetailActivity detail = AppTestSupport.launch(XiaoTieShiDetailActivity.class,
					new Intent().putExtra("title", "tip").putExtra("url", url));
			WebView page = detail.findViewById(R.id.xiaotieshiDetailWebView);
			// The shadow never loads, so the error is raised by hand and the page must switch to
			// the bundled error page.
			shadowOf(page).getWebViewClient().onReceivedError(page, -6, "refused", url);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("file:///android_asset/html/neterror.html", shadowOf(page).getLastLoadedUrl());
		} finally {
			// Brings the stopped server back for later tests.
			AppTestSupport.restartServer(null);
		}
	}
}

/*
 * Checks the scan history: saving results, listing them newest first, reopening a stored page,
 * deleting in edit mode and trimming. scan plays a scan through ScanResultActivity by fetching the
 * page its WebView would load and passing it to the page bridge. age rewrites a stored row's
 * timestamp so the order can be forced. setUp points the app at the test server and clears the
 * static address before each test.
 */
package com.mivanix.android.barcode.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.android.barcode.AppTestSupport;
import com.mivanix.android.barcode.R;
import com.mivanix.android.barcode.ScanResultActivity;
import com.mivanix.android.barcode.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** Job 9: results saved to history, listed newest first, deleted in edit mode, shown again, trimmed. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private static final String AMOXI = "6901234567892";
	private static final String IBU = "6920000000012";
	private static final String SUPERVISION = "81234567890123456789";

	@Before
	public void setUp() {
		AppTestSupport.server();
		StartActivity.imei = "865500000000101";
		// The address is static, so it is cleared rather than carried over from an earlier test.
		StartActivity.address = null;
	}

	@Test
	public void savedResultsListNewestFirstReopenAndDeleteInEditMode() throws Exception {
		scan(IBU);
		// Dating IBU back to 2012 makes AMOXI, scanned next, the newer row whatever the clock's
		// resolution.
		age(IBU, "201201011230");
		scan(AMOXI);
		HistoryDetailActivity list = AppTestSupport.launch(HistoryDetailActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.history_list);
		assertEquals(Arrays.asList("阿莫西林胶囊", "布洛芬缓释胶囊"), AppTestSupport.rowTexts(rows, R.id.mingcheng));
		assertEquals(Arrays.asList(AMOXI, IBU), AppTestSupport.rowTexts(rows, R.id.barcode_content));
		List<String> times = AppTestSupport.rowTexts(rows, R.id.text_time);
		// The fresh row's time is matched only by its shape. The aged row must show 201201011230
		// laid out as yyyy-MM-dd HH:mm.
		assertTrue(times.get(0), times.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("2012-01-01 12:30", times.get(1));

		// A null view is enough here; the list opens the stored result at position 0, which is
		// AMOXI.
		rows.performItemClick(null, 0, 0);
		HistoryResultActivity result = AppTestSupport.launch(HistoryResultActivity.class,
				shadowOf(list).getNextStartedActivity());
		WebView web = (WebView) result.findViewById(R.id.mainResultWebView);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<div id=\"chanpinmingcheng\">阿莫西林胶囊</div>"));

		// Outside edit mode the delete button is invisible but still takes up its space.
		assertEquals(View.INVISIBLE, AppTestSupport.row(rows, 1).findViewById(R.id.del_btn).getVisibility());
		list.findViewById(R.id.edit_btn).performClick();
		View delete = AppTestSupport.row(rows, 1).findViewById(R.id.del_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Deleting row 1 removes IBU, leaving only AMOXI.
		delete.performClick();
		assertEquals(Arrays.asList(AMOXI), AppTestSupport.rowTexts(rows, R.id.barcode_content));
	}

	@Test
	public void rescanMovesUpKeepingItsCleanedPageAndResultScreenTrimsToPreference() {
		HistoryManager history = new HistoryManager(AppTestSupport.launch(HistoryDetailActivity.class, new Intent()));
		// This page has an escaped ampersand and a buttons div, and both are changed when the page
		// is shown.
		history.addHistoryItem("CODE_128", SUPERVISION, "感冒灵颗粒",
				"<p>it's A&amp;B</p><div id=\"buttons\"><a>add</a></div><p>end</p>");
		history.addHistoryItem("EAN_13", AMOXI, "阿莫西林胶囊", "<p>a</p>");
		history.addHistoryItem("EAN_13", IBU, "布洛芬缓释胶囊", "<p>b</p>");
		// Aging orders the rows SUPERVISION, AMOXI, IBU from oldest to newest.
		age(SUPERVISION, "201201010800");
		age(AMOXI, "201201010900");
		age(IBU, "201201011000");
		// Adding SUPERVISION again moves it to the top, but the list below still shows its first
		// name and page.
		history.addHistoryItem("CODE_128", SUPERVISION, "另一个名称", "<p>new</p>");
		// With this preference at 2, opening a result screen trims the history to its two newest
		// rows and drops AMOXI.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preferences_history_counts", "2").commit();
		AppTestSupport.launch(ScanResultActivity.class, new Intent().putExtra("format", "titleinput")
				.putExtra("contents", "").putExtra("title_cata", "mingcheng"));

		HistoryDetailActivity list = AppTestSupport.launch(HistoryDetailActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.history_list);
		assertEquals(Arrays.asList("感冒灵颗粒", "布洛芬缓释胶囊"), AppTestSupport.rowTexts(rows, R.id.mingcheng));
		assertEquals(Arrays.asList(SUPERVISION, IBU), AppTestSupport.rowTexts(rows, R.id.barcode_content));
		rows.performItemClick(null, 0, 0);
		HistoryResultActivity result = AppTestSupport.launch(HistoryResultActivity.class,
				shadowOf(list).getNextStartedActivity());
		WebView web = (WebView) result.findViewById(R.id.mainResultWebView);
		// In the shown page, &amp; is unescaped and the buttons div's opening tag and link are
		// removed, while its closing tag stays.
		assertEquals("<p>it's A&B</p></div><p>end</p>", shadowOf(web).getLastLoadData().data);
		// CODE_128 items get their own result title.
		assertEquals(result.getString(R.string.code128_result),
				((TextView) result.findViewById(R.id.result_title)).getText().toString());
	}

	/** Opens the result of a scanned code and plays its page: fetched, then handed to the bridge. */
	private static void scan(String code) throws Exception {
		ScanResultActivity result = AppTestSupport.launch(ScanResultActivity.class,
				new Intent().putExtra("format", "EAN_13").putExtra("contents", code));
		WebView web = (WebView) result.findViewById(R.id.mainResultWebView);
		Object bridge = shadowOf(web).getJavascriptInterface("HTMLOUT");
		// The bridge is only held as an Object here, so showHTML is reached through reflection.
		Method showHTML = bridge.getClass().getMethod("showHTML", String.class);
		showHTML.setAccessible(true);
		// The fetched page is wrapped in head tags before it goes to the bridge; idling then runs
		// the work the bridge posted.
		showHTML.invoke(bridge, "<head>" + AppTestSupport.fetch(shadowOf(web).getLastLoadedUrl()) + "</head>");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Dates a stored row back, as if it had been scanned at that time. */
	private static void age(String code, String stamp) {
		// try-with-resources closes the database. The timestamp is a yyyyMMddHHmm string, and text
		// holds the scanned code.
		try (SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
			db.execSQL("update " + DBHelper.TABLE_NAME + " set timestamp=? where text=?", new Object[] { stamp, code });
		}
	}
}

package com.mivanix.android.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivanix.android.barcode.fuyaotixing.FuYaoTiXingListActivity;
import com.mivanix.android.barcode.history.HistoryDetailActivity;
import com.mivanix.android.barcode.map.BaiduMapActivity;
import com.mivanix.android.barcode.myyaoxiang.MyYaoXiangListActivity;
import com.mivanix.android.moreinfo.MoreInfoActivity;
import com.mivanix.android.xiaotieshi.ShouCangListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

/** Job 3: the main tabs and the service grid open their screens; Back asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void fourTabsOpenTheirScreensAndBackAsksFirst() {
		TabMainMenuActivity main = AppTestSupport.launch(TabMainMenuActivity.class, new Intent());
		ShadowTabHost tabs = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
		Class<?>[] screens = { StartActivity.class, GuanJiaFuWuActivity.class, BaiduMapActivity.class,
				MoreInfoActivity.class };
		int[] icons = { R.drawable.menu1_new, R.drawable.menu2_new, R.drawable.menu3_new, R.drawable.menu4_new };
		int[] labels = { R.string.homepage, R.string.guanjiafuwu, R.string.addressinfo, R.string.moreinfo };
		for (int i = 0; i < 4; i++) {
			// The tab tags are "tid1" to "tid4", in the same order as the arrays above.
			TabHost.TabSpec spec = tabs.getSpecByTag("tid" + (i + 1));
			View indicator = shadowOf(spec).getIndicatorAsView();
			assertEquals(main.getString(labels[i]), ((TextView) indicator.findViewById(R.id.text)).getText().toString());
			ImageView img = (ImageView) indicator.findViewById(R.id.img);
			// The check goes by the resource id that the indicator's drawable was created from.
			assertEquals(icons[i], shadowOf(img.getDrawable()).getCreatedFromResId());
			Intent content = shadowOf(spec).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
			// Launching each tab's screen checks that it sets up without throwing.
			AppTestSupport.launch(screens[i].asSubclass(android.app.Activity.class), content);
		}

		// Returning true means Back was consumed, and a dialog is shown instead of finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.ensure_exit), shadowOf(dialog).getMessage().toString());
		// Pressing the negative button dismisses the dialog and leaves the main screen running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void serviceGridOpensItsSixScreens() throws Exception {
		GuanJiaFuWuActivity grid = AppTestSupport.launch(GuanJiaFuWuActivity.class, new Intent());
		GridView view = (GridView) grid.findViewById(R.id.mGridView);
		Class<?>[] screens = { MyYaoXiangListActivity.class, FuYaoTiXingListActivity.class,
				HistoryDetailActivity.class, ShouCangListActivity.class, ScanResultActivity.class,
				ScanResultActivity.class };
		assertEquals(6, view.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			// The view, position and id are passed the way a tap would pass them, with the id
			// equal to the position.
			view.performItemClick(view.getChildAt(i), i, i);
			Intent started = shadowOf(grid).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i >= 4) {
				assertEquals("titleinput", started.getStringExtra("format"));
			}
			// Only item 4's page is fetched and compared with the medicine list.
			if (i == 4) {
				ScanResultActivity result = AppTestSupport.launch(ScanResultActivity.class, started);
				String url = shadowOf((WebView) result.findViewById(R.id.mainResultWebView)).getLastLoadedUrl();
				String page = AppTestSupport.fetch(new URI(url).toASCIIString());
				// Each line of medicines.txt that is neither blank nor starting with "#" has the
				// form code|name. Every such line must appear in the page as a link to its drug
				// page.
				for (String line : Files.readAllLines(new File(AppTestSupport.DATA, "medicines.txt").toPath())) {
					String[] m = line.split("\\|");
					assertTrue(page, line.startsWith("#") || line.isBlank()
							|| page.contains("<a href=\"drugsNew.jsp?code=" + m[0] + "\">" + m[1] + "</a>"));
				}
				// A page that came back with errorflag would mean that the search failed.
				assertFalse(page, page.contains("errorflag"));
			}
		}
	}
}

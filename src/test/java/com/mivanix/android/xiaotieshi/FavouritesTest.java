/*
 * Checks favouriting tips under Robolectric: the favourite and unfavourite buttons on a tip's
 * page, the favourites list with its title and url rows, the page a row opens, and deleting a row
 * in edit mode. Favourites outlast the activity that saved them, since each list is launched fresh
 * and still shows what was favourited. openTip launches a tip page with the title and url extras
 * it reads.
 */
package com.mivanix.android.xiaotieshi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.mivanix.android.barcode.AppTestSupport;
import com.mivanix.android.barcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 8: a favourited tip is listed, opens its page, is deleted in edit mode or unfavourited. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Tip pages on the test server; the list shows the url on each row, and the tests use it to
	 * tell the favourites apart.
	 */
	private static final String TIP1 = "http://127.0.0.1:18089/tips/1.html";
	private static final String TIP2 = "http://127.0.0.1:18089/tips/2.html";

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void favouritedTipIsListedOpensAndIsDeletedInEditMode() {
		// Favouriting shows a toast and hides the favourite button.
		XiaoTieShiDetailActivity tip = openTip("感冒了该怎么用药", TIP1);
		Button favourite = (Button) tip.findViewById(R.id.shoucang_btn);
		assertEquals(View.VISIBLE, favourite.getVisibility());
		favourite.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, favourite.getVisibility());

		// The list is launched directly with an empty Intent; its rows come from the stored
		// favourites.
		ShouCangListActivity list = AppTestSupport.launch(ShouCangListActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.shoucang_list);
		assertEquals(Arrays.asList("感冒了该怎么用药"), AppTestSupport.rowTexts(rows, R.id.title));
		assertEquals(Arrays.asList(TIP1), AppTestSupport.rowTexts(rows, R.id.url));
		View row = AppTestSupport.row(rows, 0);
		// Clicking with the row view runs the list's item listener, which starts the detail page
		// for that favourite's url.
		rows.performItemClick(row, 0, 0);
		ShouCangDetailActivity detail = AppTestSupport.launch(ShouCangDetailActivity.class,
				shadowOf(list).getNextStartedActivity());
		assertEquals(TIP1, shadowOf((WebView) detail.findViewById(R.id.shoucangDetailWebView)).getLastLoadedUrl());

		// Delete buttons stay invisible until edit is pressed; the row is fetched again after edit
		// so the check reads the view now shown.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.del_btn).getVisibility());
		list.findViewById(R.id.edit_btn).performClick();
		View delete = AppTestSupport.row(rows, 0).findViewById(R.id.del_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Deleting the only favourite leaves the adapter with no rows.
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void reopenedFavouriteOffersUnfavouriteWhichRemovesOnlyIt() {
		openTip("感冒了该怎么用药", TIP1).findViewById(R.id.shoucang_btn).performClick();
		openTip("药品有效期怎么看", TIP2).findViewById(R.id.shoucang_btn).performClick();
		// Both tips are favourited, then the first is reopened, and its page offers unfavourite
		// instead of favourite.
		XiaoTieShiDetailActivity again = openTip("感冒了该怎么用药", TIP1);
		View favourite = again.findViewById(R.id.shoucang_btn);
		View unfavourite = again.findViewById(R.id.quxiaoshoucang_btn);
		assertEquals(View.GONE, favourite.getVisibility());
		assertEquals(View.VISIBLE, unfavourite.getVisibility());
		// Unfavouriting shows its own toast and swaps the two buttons back.
		unfavourite.performClick();
		assertEquals("成功取消", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, favourite.getVisibility());
		assertEquals(View.GONE, unfavourite.getVisibility());

		ListView rows = (ListView) AppTestSupport.launch(ShouCangListActivity.class, new Intent())
				.findViewById(R.id.shoucang_list);
		// Only TIP2 is left, so unfavourite removed just the reopened tip.
		assertEquals(Arrays.asList(TIP2), AppTestSupport.rowTexts(rows, R.id.url));
	}

	private static XiaoTieShiDetailActivity openTip(String title, String url) {
		return AppTestSupport.launch(XiaoTieShiDetailActivity.class,
				new Intent().putExtra("title", title).putExtra("url", url));
	}
}

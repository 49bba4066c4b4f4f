/*
 * Checks the medicine box screens: the list, the add form, the date chooser, the edit form with
 * its save prompt, and the form opened from a scan result. Each screen is built by hand from the
 * intent the previous one started. A form is paused while ChooseDateActivity is up and resumed
 * after, as when leaving it and coming back. The list row shows the days from production date to
 * expiry in a colour, and the tests work these counts out for fixed dates.
 */
package com.mivanix.android.barcode.myyaoxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.android.barcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the medicine box's list, add form, date picking, edit with the save prompt and delete. */
@RunWith(RobolectricTestRunner.class)
public class MedicineBoxTest {

	/**
	 * Idles the main looper so the list has laid out its rows before one is read.
	 */
	private static View row(ListView list, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(pos);
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Opens ChooseDateActivity from the form's button, picks the date there and returns to the form. */
	private static void chooseDate(ActivityController<? extends Activity> form, int button, int y, int m, int d) {
		form.get().findViewById(button).performClick();
		// The chooser is built by hand from the intent the form started.
		Intent intent = shadowOf(form.get()).getNextStartedActivity();
		// Pausing the form and resuming it after the chooser matches leaving the form and
		// returning to it.
		form.pause();
		ChooseDateActivity chooser = Robolectric.buildActivity(ChooseDateActivity.class, intent).setup().get();
		((DatePicker) chooser.findViewById(R.id.choice_date)).updateDate(y, m - 1, d);
		// DatePicker months are zero-based, so m - 1 is passed; the chooser's back button hands
		// the date back to the form.
		chooser.findViewById(R.id.back_btn).performClick();
		form.resume();
	}

	private static ActivityController<MyYaoXiangEditItemActivity> edit(MyYaoXiangListActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.myyaoxiang_list);
		// Opens the first row's edit screen from the intent the list started.
		rows.performItemClick(row(rows, 0), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(MyYaoXiangEditItemActivity.class, intent).setup();
	}

	@Test
	public void addShowEditAndDeleteThroughTheScreens() {
		ActivityController<MyYaoXiangListActivity> listController = Robolectric.buildActivity(MyYaoXiangListActivity.class).setup();
		MyYaoXiangListActivity list = listController.get();
		list.findViewById(R.id.addmyyaoxiang_btn).performClick();
		ActivityController<MyAddYaoXiangActivity> form = Robolectric.buildActivity(MyAddYaoXiangActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		MyAddYaoXiangActivity add = form.get();
		type(add, R.id.mingchen, "阿莫西林胶囊");
		type(add, R.id.changjia, "华北制药");
		type(add, R.id.shuliang, "2");
		// Production date 2024-05-01 and expiry 2024-06-10.
		chooseDate(form, R.id.shengchanriqi_btn, 2024, 5, 1);
		chooseDate(form, R.id.youxiaoqizhi_btn, 2024, 6, 10);
		// Month 6 went in as 5 and comes back in the form as 06.
		assertEquals("2024-06-10", ((TextView) add.findViewById(R.id.youxiaoqizhi)).getText().toString());
		add.findViewById(R.id.myyaopin_btn).performClick();
		assertEquals("保存成功...", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		// Pausing and resuming the list shows the item just saved.
		listController.pause().resume();
		ListView rows = (ListView) list.findViewById(R.id.myyaoxiang_list);
		TextView days = (TextView) row(rows, 0).findViewById(R.id.youxiaoqi);
		// From 2024-05-01 to 2024-06-10 is 30 + 10 = 40 days, shown in the hongse colour.
		assertEquals("有效期：40天", days.getText().toString());
		assertEquals(list.getResources().getColor(R.color.hongse), days.getCurrentTextColor());

		MyYaoXiangEditItemActivity unchanged = edit(list).get();
		unchanged.findViewById(R.id.back_btn).performClick();
		assertTrue(unchanged.isFinishing());
		// Back with nothing changed finishes at once and raises no dialog; no alert has been shown
		// earlier in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ActivityController<MyYaoXiangEditItemActivity> editForm = edit(list);
		// Moving the expiry to 2024-08-01 makes the form differ from the stored record.
		chooseDate(editForm, R.id.youxiaoqizhi_btn, 2024, 8, 1);
		// The back key asks too, and leaves the screen open while it asks.
		editForm.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editForm.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(editForm.get().isFinishing());
		editForm.get().findViewById(R.id.back_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.ensure_save), shadowOf(ask).getMessage().toString());
		// Confirming the prompt saves the change, shows the update toast and closes the form.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("更新成功...", ShadowToast.getTextOfLatestToast());
		assertTrue(editForm.get().isFinishing());

		listController.pause().resume();
		days = (TextView) row(rows, 0).findViewById(R.id.youxiaoqi);
		// From 2024-05-01 to 2024-08-01 is 31 + 30 + 31 = 92 days, now in the shenhui colour.
		assertEquals("有效期：92天", days.getText().toString());
		assertEquals(list.getResources().getColor(R.color.shenhui), days.getCurrentTextColor());

		// Edit mode on the list shows each row's delete button.
		list.findViewById(R.id.yaoxiang_edit_btn).performClick();
		View del = row(rows, 0).findViewById(R.id.del_btn);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void formsRefuseExpiryBeforeProductionAndQuantityUnderOneAndStayOpen() {
		// Each case gives the production date, expiry, quantity and expected toast; an empty
		// quantity is refused the same way as zero.
		String[][] cases = { { "2024-05-01", "2024-04-30", "3", "有效期不能小于生产日期" },
				{ "2024-05-01", "2024-05-01", "0", "数量不能小于1" }, { "2024-05-01", "2024-05-01", "", "数量不能小于1" } };
		for (String[] c : cases) {
			// Resetting toasts stops the previous case's toast from passing this one.
			ShadowToast.reset();
			MyAddYaoXiangActivity add = Robolectric.buildActivity(MyAddYaoXiangActivity.class).setup().get();
			type(add, R.id.mingchen, "板蓝根颗粒");
			// Dates are typed straight into the fields here, bypassing the chooser.
			type(add, R.id.shengchanriqi, c[0]);
			type(add, R.id.youxiaoqizhi, c[1]);
			type(add, R.id.shuliang, c[2]);
			add.findViewById(R.id.myyaopin_btn).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(add.isFinishing());
			// No refused save stored a record.
			assertEquals(0, new MyYaoXiangManager(add).getAllRecords().size());
		}
	}

	@Test
	public void scanResultFormSavesTheDatesItWasGiven() {
		// The scan passes dates as yyyyMMdd; with this flag set, the form hides the expiry button.
		Intent intent = new Intent().putExtra("jianguanmaFlag", true).putExtra("mingcheng", "复方丹参片")
				.putExtra("changjia", "广州白云山").putExtra("shengchanriqi", "20240101").putExtra("youxiaoqizhi", "20260101");
		MyYaoXiangAddItemActivity add = Robolectric.buildActivity(MyYaoXiangAddItemActivity.class, intent).setup().get();
		assertEquals(View.GONE, add.findViewById(R.id.youxiaoqizhi_btn).getVisibility());
		type(add, R.id.shuliang, "1");
		add.findViewById(R.id.myyaopin_btn).performClick();
		assertEquals("保存成功...", ShadowToast.getTextOfLatestToast());

		MyYaoXiangListActivity list = Robolectric.buildActivity(MyYaoXiangListActivity.class).setup().get();
		View first = row((ListView) list.findViewById(R.id.myyaoxiang_list), 0);
		assertEquals("复方丹参片", ((TextView) first.findViewById(R.id.mingcheng)).getText().toString());
		// 2024-01-01 to 2026-01-01 spans 366 + 365 = 731 days, since 2024 is a leap year.
		assertEquals("有效期：731天", ((TextView) first.findViewById(R.id.youxiaoqi)).getText().toString());
	}
}

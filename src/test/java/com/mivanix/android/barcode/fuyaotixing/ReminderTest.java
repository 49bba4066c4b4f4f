/*
 * Drives the medicine reminder screens with Robolectric: the list, the add form, the edit form and
 * the home screen's title bar. The helpers idle the main looper before reading list rows and set
 * times and dates through the latest picker dialog. They also pause and resume activities so they
 * show changes stored by another screen. The first test follows one reminder from adding through
 * editing to deleting, and checks that the home title bar switches image while a reminder exists.
 * The second test checks each refusal of the add form and that nothing gets stored.
 */
package com.mivanix.android.barcode.fuyaotixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.android.barcode.AppTestSupport;
import com.mivanix.android.barcode.R;
import com.mivanix.android.barcode.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Job 11 and the home title bar of job 4: reminders added, edited and deleted through their screens. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Idles the main looper first so pending adapter changes are laid out; getChildAt indexes
	 * visible rows, so pos must be on screen.
	 */
	private static View row(Activity a, int listId, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) a.findViewById(listId)).getChildAt(pos);
	}

	private static void click(Activity a, int listId, int pos) {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(row(a, listId, pos), pos, pos);
	}

	/** Taps a time row (or the add button when pos is -1) and sets the time in the picker. */
	private static void setTime(Activity a, int pos, int hour, int minute) {
		if (pos < 0) {
			a.findViewById(R.id.addtime_btn).performClick();
		} else {
			click(a, R.id.time_list, pos);
		}
		// The picker the tap opened is the latest dialog. Pressing its positive button commits the
		// time, and idling lets the list redraw.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the start (0) or end (1) date row and picks today plus the given days. */
	private static void setDate(Activity a, int pos, int days) {
		click(a, R.id.date_list, pos);
		// Calendar months are zero-based, which is what updateDate expects, so no shift is needed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the latest toast, which is how the form reports both success and each refusal.
	 */
	private static String save(Activity a) {
		a.findViewById(R.id.fuyaotixing_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static int titleBar(ActivityController<StartActivity> home) {
		// Pausing and resuming the home screen makes it redraw the bar for the reminders now
		// stored. The value returned is the drawable resource the bar's background was made from.
		home.pause().resume();
		LinearLayout bar = (LinearLayout) home.get().findViewById(R.id.main_title);
		return shadowOf(bar.getBackground()).getCreatedFromResId();
	}

	private static Intent openFirst(ActivityController<FuYaoTiXingListActivity> list) {
		// The resume picks up records saved by the add or edit screen; the intent returned is the
		// edit screen's launch.
		list.pause().resume();
		click(list.get(), R.id.tixing_list, 0);
		return shadowOf(list.get()).getNextStartedActivity();
	}

	@Test
	public void addEditDeleteAndTheHomeTitleBar() {
		AppTestSupport.server();
		StartActivity.imei = "866600000000001";
		ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(R.drawable.main_title_bar, titleBar(home));

		ActivityController<FuYaoTiXingListActivity> list = Robolectric.buildActivity(FuYaoTiXingListActivity.class).setup();
		list.get().findViewById(R.id.addfuyaotixing_btn).performClick();
		FuYaoTiXingAddItemActivity add = Robolectric.buildActivity(FuYaoTiXingAddItemActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.content)).setText("阿莫西林 饭后两粒");
		// The form starts with three time rows (the second test deletes three to empty it). Row 0
		// becomes 07:30 and the add button appends 21:05, giving four rows.
		setTime(add, 0, 7, 30);
		setTime(add, -1, 21, 5);
		// Deleting row 1 shifts the rest up, so row 1 now shows 16:00 and the saved rows are
		// 07:30, 16:00, 21:05.
		row(add, R.id.time_list, 1).findViewById(R.id.del_btn).performClick();
		assertEquals("16点00分", ((TextView) row(add, R.id.time_list, 1).findViewById(R.id.fuyao_time)).getText().toString());
		assertEquals("添加成功...", save(add));
		add.findViewById(R.id.back_btn).performClick();
		assertTrue(add.isFinishing());

		Intent editIntent = openFirst(list);
		// Each time is stored as HH:mm followed by %, in row order.
		assertEquals("07:30%16:00%21:05%", editIntent.getStringExtra("times"));
		// With one reminder stored, the home bar uses its reminder image.
		assertEquals(R.drawable.main_title_bar_tixing, titleBar(home));

		assertEquals("阿莫西林 饭后两粒", ((TextView) row(list.get(), R.id.tixing_list, 0).findViewById(R.id.title)).getText().toString());
		FuYaoTiXingEditItemActivity edit = Robolectric.buildActivity(FuYaoTiXingEditItemActivity.class, editIntent).setup().get();
		// Row 2 is 21:05; changing it to 20:00 replaces it rather than adding a row, as the later
		// times extra shows.
		setTime(edit, 2, 20, 0);
		// Back after a change asks before leaving; confirming saves and finishes the screen.
		edit.findViewById(R.id.back_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(edit.getString(R.string.ensure_save), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("更新成功...", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals("07:30%16:00%20:00%", openFirst(list).getStringExtra("times"));

		// Edit mode shows the delete button on each row.
		list.get().findViewById(R.id.edit_btn).performClick();
		row(list.get(), R.id.tixing_list, 0).findViewById(R.id.del_btn).performClick();
		assertEquals(0, ((ListView) list.get().findViewById(R.id.tixing_list)).getAdapter().getCount());
		// With no reminders left, the bar returns to the plain image.
		assertEquals(R.drawable.main_title_bar, titleBar(home));
	}

	@Test
	public void addRefusesEmptyContentPastDatesEndBeforeStartAndNoTimes() {
		FuYaoTiXingAddItemActivity add = Robolectric.buildActivity(FuYaoTiXingAddItemActivity.class).setup().get();
		assertEquals("请输入需要提醒的内容", save(add));
		((EditText) add.findViewById(R.id.content)).setText("维生素C");
		// Yesterday as the start date is refused.
		setDate(add, 0, -1);
		assertEquals("选择的日期不能小于当前日期", save(add));
		// The back key asks to save; a save that fails there keeps the screen open.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppTestSupport.pressOk(add.getString(R.string.ensure_save));
		assertFalse(add.isFinishing());
		// A start two days ahead and an end one day ahead puts the end before the start.
		setDate(add, 0, 2);
		setDate(add, 1, 1);
		assertEquals("结束日期不能小于开始日期", save(add));
		setDate(add, 1, 3);
		// Deleting row 0 three times removes every default time.
		for (int i = 0; i < 3; i++) {
			row(add, R.id.time_list, 0).findViewById(R.id.del_btn).performClick();
		}
		assertEquals("请添加每日服药时间项", save(add));
		// None of the failed saves, including the one confirmed from the back-key prompt, stored a
		// record.
		assertEquals(0, new FuYaoTiXingManager(add).getAllRecords().size());
	}
}

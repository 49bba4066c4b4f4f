/*
 * Runs the screen for entering a new medication reminder, which holds a note, a start and end
 * date, and a list of daily times. Dates default to today and times to 08:00, 12:00 and 16:00.
 * Tapping a date row, a time row or the add button stores what is being edited in shared fields
 * (m_year…, m_hour…, DIALOGTYPE, startdateFlag, AddTimeFlag, timePos). It then opens a picker, and
 * the picker's listener writes the chosen value back and refreshes the list. Saving checks the
 * note, the dates and the times, converts the display strings to "yyyy-MM-dd" and a "%"-joined
 * "HH:mm" list, and passes them to FuYaoTiXingManager.addRecord. Leaving by the back button or the
 * back key offers to save input that has not been saved yet.
 */
package com.mivanix.android.barcode.fuyaotixing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mivanix.android.barcode.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuYaoTiXingAddItemActivity extends Activity {
	private final static String TAG = "FuYaoTiXingAddItemActivity";
	private EditText content_edittext;
	private ListView timeList;
	private ListView dateList;
	private Button back_btn;
	private Button addtime_btn;
	private Button fuyaotixing_btn;
	// 时间对话框
	private int m_year, m_month, m_day;
	/**
	 * Hour and minute that preload the time picker; onTimeSet overwrites them with the chosen
	 * values.
	 */
	private int m_hour, m_minute;
	private Calendar c;
	private String startdate;
	private String enddate;
	/**
	 * Each map has one "time" key in the form "HH点mm分". This list is the one given to timeAdapter,
	 * so it is changed in place and then only notified.
	 */
	private List<Map<String, Object>> time_items;
	/**
	 * Row 0 is the start date and row 1 the end date. The list is rebuilt from startdate and
	 * enddate, never edited.
	 */
	private List<Map<String, Object>> date_items;
	private SimpleAdapter adapter;
	private FuYaoTiXingAddTimeItemAdapter timeAdapter;
	private FuYaoTiXingManager fuYaoTiXingManager;
	private String content;
	/**
	 * These three values are fixed and go unchanged into every record this screen adds.
	 */
	private String ring = "ring/ring.mp3";
	private String online = "1";
	private String guoqi = "0";
	/**
	 * Index of the time row to replace when AddTimeFlag is false.
	 */
	private int timePos;
	private boolean startdateFlag = true;
	/**
	 * 0 opens the date picker and 1 opens the time picker; see showDialog.
	 */
	private int DIALOGTYPE = 0;
	/**
	 * Set only after a successful addRecord; afterwards checkSave closes without asking.
	 */
	private boolean saveFlag = false;
	private boolean AddTimeFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuyaotixing_edit_item);

		fuYaoTiXingManager = new FuYaoTiXingManager(
				FuYaoTiXingAddItemActivity.this);

		// 药品说明
		content_edittext = (EditText) this.findViewById(R.id.content);

		// 服药时间
		timeList = (ListView) this.findViewById(R.id.time_list);
		// The adapter must get this same list object, because later add, set and remove calls on
		// time_items are followed only by notifyDataSetChanged.
		time_items = gettimeItems();
		timeAdapter = new FuYaoTiXingAddTimeItemAdapter(
				FuYaoTiXingAddItemActivity.this, time_items);
		timeList.setAdapter(timeAdapter);
		timeList.setDivider(null);
		timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// For "12点00分", substring(0,2) gives "12" and substring(3,5) gives "00"; index 2
				// is the single 点 character.
				String timetmp = (String) time_items.get(arg2).get("time");
				// An existing row is being edited, so its position is kept for onTimeSet to
				// replace.
				AddTimeFlag = false;
				timePos = arg2;
				Log.i(TAG, "timetmp=" + timetmp);
				m_hour = Integer.parseInt(timetmp.substring(0, 2));
				m_minute = Integer.parseInt(timetmp.substring(3, 5));
				DIALOGTYPE = 1;
				showDialog();
			}
		});

		back_btn = (Button) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkSave();
			}
		});
		addtime_btn = (Button) this.findViewById(R.id.addtime_btn);
		addtime_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AddTimeFlag = true;
				DIALOGTYPE = 1;
				showDialog();
			}
		});
		fuyaotixing_btn = (Button) this.findViewById(R.id.fuyaotixing_btn);
		fuyaotixing_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveFuYaoTiXing();
			}
		});

		dateList = (ListView) this.findViewById(R.id.date_list);
		// Must run before getdateItems, because the rows copy startdate and enddate.
		initdateItems();
		date_items = getdateItems();
		adapter = new SimpleAdapter(FuYaoTiXingAddItemActivity.this,
				date_items, R.layout.addfuyaotixing_startenddate_item,
				new String[] { "title", "date" }, new int[] { R.id.title,
						R.id.date });
		dateList.setAdapter(adapter);
		dateList.setDivider(null);
		dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i(TAG, "arg2=" + arg2);
				// Row 0 edits the start date and any other row edits the end date. The picker
				// opens on the row's current date. The month has 1 subtracted because
				// DatePickerDialog months are 0-based.
				if (arg2 == 0) {
					startdateFlag = true;
					startdate = (String) date_items.get(arg2).get("date");
					Log.i(TAG, "startdate=" + startdate);
					m_year = Integer.parseInt(startdate.substring(0, 4));
					m_month = Integer.parseInt(startdate.substring(5, 7)) - 1;
					m_day = Integer.parseInt(startdate.substring(8, 10));
				} else {
					startdateFlag = false;
					enddate = (String) date_items.get(arg2).get("date");
					Log.i(TAG, "enddate=" + enddate);
					m_year = Integer.parseInt(enddate.substring(0, 4));
					m_month = Integer.parseInt(enddate.substring(5, 7)) - 1;
					m_day = Integer.parseInt(enddate.substring(8, 10));
				}
				DIALOGTYPE = 0;
				showDialog();
			}
		});
	}

	private void initdateItems() {
		c = Calendar.getInstance();
		m_year = c.get(Calendar.YEAR);
		m_month = c.get(Calendar.MONTH);
		m_day = c.get(Calendar.DAY_OF_MONTH);
		// Both bounds start as today.
		startdate = getDateStr();
		enddate = getDateStr();
		Log.i(TAG, "startdate=" + startdate);
		Log.i(TAG, "enddate=" + enddate);
	}

	private List<Map<String, Object>> getdateItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "开始日期");
		map.put("date", startdate);
		list.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "结束日期");
		map1.put("date", enddate);
		list.add(map1);

		return list;
	}

	private void showDialog() {
		// Dates use DatePickerDialog; anything else uses a 24-hour TimePickerDialog.
		if (DIALOGTYPE == 0)
			new DatePickerDialog(FuYaoTiXingAddItemActivity.this, datelistener,
					m_year, m_month, m_day).show();
		else
			new TimePickerDialog(FuYaoTiXingAddItemActivity.this,
					timelistener, m_hour, m_minute, true).show();
	}

	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			m_year = year;
			m_month = monthOfYear;
			m_day = dayOfMonth;
			// Whichever date row was tapped last decides which bound is replaced.
			if (startdateFlag)
				startdate = getDateStr();
			else
				enddate = getDateStr();
			Log.i(TAG, "startdate=" + startdate);
			Log.i(TAG, "enddate=" + enddate);
			// The rows hold copies of the strings, so the list has to be rebuilt to show the new
			// date.
			refreshDateList();
		}
	};

	private TimePickerDialog.OnTimeSetListener timelistener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			m_hour = hourOfDay;
			m_minute = minute;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("time", getTimeStr(m_hour, m_minute));
			// The add button appends a time; a row tap replaces the entry at timePos.
			if (AddTimeFlag)
				time_items.add(map);
			else {
				time_items.set(timePos, map);
			}
			refreshTimeList();
		}
	};

	private String getDateStr() {
		String yearstr = String.valueOf(m_year);
		// Adding 100 and dropping the first digit pads to two digits. Month index 4 gives
		// 4+1+100=105, which becomes "05". This only holds for values 0–99.
		String monthstr = String.valueOf(m_month + 1 + 100).substring(1);
		String daystr = String.valueOf(m_day + 100).substring(1);
		return yearstr + "年" + monthstr + "月" + daystr + "日";
	}

	private String getTimeStr(int m_hour, int m_minute) {
		// Hour 7 and minute 30 give "107"→"07" and "130"→"30", so the result is "07点30分".
		String hourstr = String.valueOf(m_hour + 100).substring(1);
		String minutestr = String.valueOf(m_minute + 100).substring(1);
		return hourstr + "点" + minutestr + "分";
	}

	/**
	 * The default items produce "08:00%12:00%16:00%", with a "%" after every entry, including the
	 * last.
	 */
	private String getTimes() {
		String str = "";
		for (int i = 0; i < time_items.size(); i++) {

			String strTmp = (String) time_items.get(i).get("time");
			str += strTmp.substring(0, 2) + ":" + strTmp.substring(3, 5) + "%";
		}
		return str;
	}

	/**
	 * Relies on getDateStr's fixed layout: year at 0–3, month at 5–6 and day at 8–9, with 年, 月 and
	 * 日 as single characters between them.
	 */
	private String getDate(String dateStr) {
		return dateStr.substring(0, 4) + "-" + dateStr.substring(5, 7) + "-"
				+ dateStr.substring(8, 10);
	}

	private void refreshDateList() {
		date_items = getdateItems();
		// A new adapter is needed because getdateItems returns a new list object.
		adapter = new SimpleAdapter(FuYaoTiXingAddItemActivity.this,
				date_items, R.layout.addfuyaotixing_startenddate_item,
				new String[] { "title", "date" }, new int[] { R.id.title,
						R.id.date });
		dateList.setAdapter(adapter);
	}

	public void refreshTimeList() {
		timeAdapter.notifyDataSetChanged();
	}

	/**
	 * Only removes the item; the view changes once refreshTimeList is called.
	 */
	public void deleteTime(int pos) {
		time_items.remove(pos);
	}

	private List<Map<String, Object>> gettimeItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("time", "08点00分");
		list.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("time", "12点00分");
		list.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("time", "16点00分");
		list.add(map2);
		return list;
	}

	private void SaveFuYaoTiXing() {
		// 首先要验证信息的完备
		if (checkContent() && checkDate() && checkTimes()) {
			boolean addFlag = fuYaoTiXingManager.addRecord(content,
					getDate(startdate), getDate(enddate), getTimes(), ring,
					online, guoqi);
			if (addFlag) {
				saveFlag = true;
				Toast.makeText(FuYaoTiXingAddItemActivity.this, "添加成功...",
						Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(FuYaoTiXingAddItemActivity.this, "添加失败...",
						Toast.LENGTH_SHORT).show();
		}
	}

	private boolean checkContent() {
		boolean result = false;
		content = content_edittext.getText().toString();
		// Whitespace-only text is rejected, but the text is saved untrimmed.
		if (content.trim().length() == 0) {
			Toast.makeText(FuYaoTiXingAddItemActivity.this, "请输入需要提醒的内容",
					Toast.LENGTH_SHORT).show();
		} else
			result = true;
		return result;
	}

	private boolean checkDate() {
		boolean result = false;
		try {
			// Dates are compared by day. Today passes because before() is strict. A parse error is
			// logged and returns false without a toast.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date startdate_date = sdf.parse(getDate(startdate));
			Date enddate_date = sdf.parse(getDate(enddate));
			// Formatting and then parsing the current moment drops the time of day, leaving today
			// at midnight.
			Date currentDate = sdf.parse(sdf.format(new Date()));
			if (startdate_date.before(currentDate)
					|| enddate_date.before(currentDate)) {
				Toast.makeText(FuYaoTiXingAddItemActivity.this, "选择的日期不能小于当前日期",
						Toast.LENGTH_SHORT).show();
			} else {
				if (enddate_date.before(startdate_date)) {
					Toast.makeText(FuYaoTiXingAddItemActivity.this,
							"结束日期不能小于开始日期", Toast.LENGTH_SHORT).show();
				} else {
					result = true;
				}
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return result;
	}

	private boolean checkTimes() {
		boolean result = false;
		// The list can become empty through deleteTime.
		if (time_items.size() == 0) {
			Toast.makeText(FuYaoTiXingAddItemActivity.this, "请添加每日服药时间项",
					Toast.LENGTH_SHORT).show();
		} else
			result = true;
		return result;
	}

	protected void onResume() {
		super.onResume();
	}

	private String getCurrentDate() {
		String currentDate = "";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			currentDate = dateFormat.format(new Date());
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return currentDate;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so closing always goes through checkSave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkSave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void checkSave() {
		// The text is read fresh, so edits made after a failed save are taken into account.
		content = content_edittext.getText().toString();
		// Asks only when nothing has been saved and there is both non-blank text and at least one
		// time; otherwise it closes at once.
		if (!saveFlag && content != null && content.trim().length() > 0
				&& time_items != null && time_items.size() > 0) {
			Log.i(TAG, "checkSave()");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FuYaoTiXingAddItemActivity.this);
			builder.setMessage(getString(R.string.ensure_save));
			builder.setTitle(getString(R.string.ensure_title));
			builder.setIcon(R.drawable.logo);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							SaveFuYaoTiXing();
							// A failed save leaves the screen open with its message.
							if (!saveFlag)
								return;
							FuYaoTiXingAddItemActivity.this.finish();
							FuYaoTiXingAddItemActivity.this
									.overridePendingTransition(
											R.anim.push_right_in,
											R.anim.push_right_out);
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// Cancel closes the screen and discards the input.
							FuYaoTiXingAddItemActivity.this.finish();
						}
					});
			builder.show();
		} else {
			FuYaoTiXingAddItemActivity.this.finish();
		}
	}
}

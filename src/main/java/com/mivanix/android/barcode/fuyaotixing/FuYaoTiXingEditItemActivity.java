/*
 * Lets the user edit one stored medication reminder. onCreate takes the record's uid, text, start
 * and end dates and a "%"-joined list of daily times from the launching Intent, shows them in an
 * EditText and two lists, and keeps unchanged copies for later comparison. Tapping a date row, a
 * time row or the add button sets flags and opens a date or time picker; the picker's listener
 * writes the choice back into the fields and lists. Saving checks the text, the dates and the
 * times in that order before FuYaoTiXingManager.updateRecord stores them. The back button and the
 * back key both go through checkUserEdit, which asks before leaving unsaved changes.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;



public class FuYaoTiXingEditItemActivity extends Activity {

	private static final String TAG ="FuYaoTiXingEditItemActivity";

	/**
	 * Storage gateway for the reminder records, built in onCreate with this activity; only
	 * UpdateFuYaoTiXing calls it.
	 */
	private FuYaoTiXingManager fuYaoTiXingManager;

	private Button

	back_btn,

	addtime_btn,
	fuyaotixing_btn
	;

	private EditText content_edittext;


	private ListView timeList;
	/**
	 * Data for timeAdapter; each map holds one "time" string in the display form "HH点mm分", and
	 * changes show only after refreshTimeList notifies the adapter.
	 */
	private List<Map<String, Object>> time_items;
	private FuYaoTiXingEditTimeItemAdapter timeAdapter;
	/**
	 * Row index of the time being edited; a time-row tap sets it, and onTimeSet replaces that row
	 * when AddTimeFlag is false.
	 */
	private int timePos;

	private ListView dateList;
	/**
	 * Always two rows, the start date at index 0 and the end date at index 1, each with a "title"
	 * and a display-form "date".
	 */
	private List<Map<String, Object>> date_items;
	private SimpleAdapter adapter;

	/**
	 * Seed values for the pickers; m_month is zero-based as DatePickerDialog expects, so it is one
	 * less than the month in the strings.
	 */
	private int m_year;
	private int m_month;
	private int m_day;

	private int m_hour;
	private int m_minute;

	/**
	 * Hold either "yyyy-MM-dd" (from the Intent or a picker) or the display form "yyyy年MM月dd日"
	 * (after a date-row tap); getDate and getDateShow accept both because the separators sit at
	 * indexes 4 and 7 in each.
	 */
	private String startdate;
	private String enddate;

	/**
	 * Tells onDateSet whether the picked date goes to startdate (true) or to enddate (false).
	 */
	private boolean startdateFlag=true;
	/**
	 * 0 makes showDialog open a date picker; any other value opens a time picker.
	 */
	private  int DIALOGTYPE=0;

	private String content;
	private String guoqi;

	/**
	 * Set after a successful update so that checkUserEdit leaves without asking.
	 */
	private boolean saveFlag=false;
	/**
	 * True when the add button opened the time picker, so onTimeSet appends a row instead of
	 * replacing the row at timePos.
	 */
	private boolean AddTimeFlag=false;

	/**
	 * Result of the last update attempt; the three check methods set it to false when they reject
	 * input with a toast, and the save dialog in checkUserEdit finishes only when it is true.
	 */
	public boolean updateFlag=false;
	

	private int uid;
	private String times;
	private String ring;
	private String online;


	/**
	 * Values exactly as received from the Intent; checkUserEdit compares the current text, dates
	 * and times against these to detect edits.
	 */
	private String contentSrc;
	private String startdateSrc;
	private String enddateSrc;
	private String timesSrc;
	private String ringSrc;
	private String onlineSrc;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuyaotixing_edit_item);

		fuYaoTiXingManager= new FuYaoTiXingManager(this);


		// The uid arrives as a string extra and is parsed here; a missing or non-numeric extra
		// makes parseInt throw, so onCreate fails.
		uid = Integer.parseInt(getIntent().getStringExtra("uid"));	
		
	
		content=getIntent().getStringExtra("content");
		contentSrc=content;
		startdate=getIntent().getStringExtra("startdate");
		startdateSrc=startdate;
		enddate=getIntent().getStringExtra("enddate");
		enddateSrc=enddate;
		times=getIntent().getStringExtra( "times");
		timesSrc=times;
		ring=getIntent().getStringExtra( "ring");
		ringSrc=ring;
		online=getIntent().getStringExtra( "online");
		onlineSrc=online;
		guoqi=getIntent().getStringExtra("guoqi");



		content_edittext = (EditText)findViewById(R.id.content);
		content_edittext.setText(content);

		timeList = (ListView)findViewById(R.id.time_list);
		time_items = gettimeItems();	 
		timeAdapter = new FuYaoTiXingEditTimeItemAdapter(this, time_items); 
		timeList.setAdapter(timeAdapter);
		timeList.setDivider(null);

		timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The display string "HH点mm分" is read by position, hours from indexes 0-1 and
				// minutes from 3-4, so "07点30分" seeds the picker with 7 and 30.
				String timetmp=(String)time_items.get(position).get("time");	
				AddTimeFlag=false;
				timePos=position;
				Log.i(TAG,"timetmp="+timetmp);
				m_hour=Integer.parseInt(timetmp.substring(0,2))  ;
				m_minute=Integer.parseInt(timetmp.substring(3,5)) ;

				DIALOGTYPE=1;
				showDialog();						
			}
		});




		back_btn=(Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				checkUserEdit();

			}
		});  

		addtime_btn=(Button)findViewById(R.id.addtime_btn);
		addtime_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					

				// The picker opens at the last m_hour and m_minute, which stay 0 until a time is
				// picked or a time row is tapped.
				AddTimeFlag=true;	
				DIALOGTYPE=1;
				showDialog();

			}
		});  


		fuyaotixing_btn=(Button)findViewById(R.id.fuyaotixing_btn);
		fuyaotixing_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				

				UpdateFuYaoTiXing();
			}
		});	




		dateList = (ListView)findViewById(R.id.date_list);
		date_items = getdateItems();
		adapter = new SimpleAdapter(this, date_items, R.layout.addfuyaotixing_startenddate_item,
				new String[] {"title", "date"}, new int[]{R.id.title, R.id.date});
		dateList.setAdapter(adapter);
		dateList.setDivider(null);


		dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Log.i(TAG,"arg2="+position);

				// Row 0 is the start date; the row's display string is copied into startdate
				// before its digits seed the picker, and the month is lowered by one for the
				// zero-based picker, so a month field of "03" gives m_month 2.
				if(position==0){  
					
					startdateFlag = true;	 
					startdate=(String) date_items.get(position).get("date");
					
					m_year=Integer.parseInt(startdate.substring(0,4))  ;
					m_month=Integer.parseInt(startdate.substring(5,7)) -1;
					m_day=Integer.parseInt(startdate.substring(8,10)) ;
					
				}else{
					startdateFlag = false;
					enddate=(String) date_items.get(position).get("date");					
					
					m_year=Integer.parseInt(enddate.substring(0,4))  ;
					m_month=Integer.parseInt(enddate.substring(5,7)) -1;
					m_day=Integer.parseInt(enddate.substring(8,10)) ;		
				}	

				DIALOGTYPE=0;
				showDialog();								
			}
		});

	}



	/**
	 * Builds the two date rows from startdate and enddate, turning each into the display form with
	 * getDateShow; refreshDateList calls it again after every date pick.
	 */
	private List<Map<String, Object
	>> getdateItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "开始日期");
		map.put("date",getDateShow(startdate));
		list.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "结束日期");
		map1.put("date",getDateShow(enddate));
		list.add(map1);

		return list;
	}




	/**
	 * Opens the picker chosen by DIALOGTYPE, seeded from the m_ fields, with the time picker in
	 * 24-hour mode; the two listeners below receive the result.
	 */
	private void showDialog(){

		if(DIALOGTYPE==0){
			new DatePickerDialog(this, datelistener, m_year, m_month, m_day).show();
		}else{
			new TimePickerDialog(this, timelistener, m_hour, m_minute, true).show();
		}			
	}





	private DatePickerDialog.OnDateSetListener datelistener =
		new DatePickerDialog.OnDateSetListener(){
		// Stores the picked date as "yyyy-MM-dd" in startdate or enddate, chosen by startdateFlag,
		// then rebuilds the date list so the row shows it.
		public void onDateSet(DatePicker dp, int myear,int mmonth, int mday){
			m_year = myear;
			m_month = mmonth;
			m_day = mday;

			if(startdateFlag){

				startdate=getDateStr(m_year,m_month,m_day);

			}else{

				enddate=getDateStr(m_year,m_month,m_day);
			}

			Log.i(TAG,"startdate="+startdate);
			Log.i(TAG,"enddate="+enddate);

			refreshDateList();
		}

	};




	private TimePickerDialog.OnTimeSetListener timelistener =
		new TimePickerDialog.OnTimeSetListener() {

		// Builds a new map for the picked time, then either appends it or replaces the row at
		// timePos, and notifies the adapter.
		public void onTimeSet(TimePicker tp,int hour, int minute){


			m_hour = hour;
			m_minute = minute;

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("time", getTimeStr( m_hour,  m_minute));

			if(AddTimeFlag){				
				time_items.add(map);
			}else{
				time_items.set(timePos, map);
			}						
			refreshTimeList();			
		}
	};




	/**
	 * Turns picker values into "yyyy-MM-dd"; adding 100 and dropping the first digit pads to two
	 * digits, so month index 2 becomes 2+1+100 = 103 and then "03", and day 5 becomes "05". The
	 * year is not padded.
	 */
	private String getDateStr(int m_year,int m_month,int m_day){		


		String yearstr=String.valueOf(m_year);	

		String monthstr=  String.valueOf(m_month+1+100).substring(1);
		String daystr=String.valueOf(m_day+100).substring(1);	

		return yearstr+"-"+monthstr+"-"+daystr;

	}	


	/**
	 * Reads "yyyy-MM-dd" or the display form; the day is the two characters from index 8.
	 */
	private String getDateShow(String dateStr){		


		String yearstr=dateStr.substring(0, 4);	

		String monthstr= dateStr.substring(5, 7);
		String daystr=dateStr.substring(8, 10);	

		// Each of 年, 月 and 日 is one character, so getDate can read the result back with the same
		// indexes.
		return yearstr+"年"+monthstr+"月"+daystr+"日";

	}	

	/**
	 * Turns a stored "HH:mm" token into "HH点mm分"; the minutes are everything from index 3, so the
	 * token needs a two-digit hour.
	 */
	private String getTimeShow(String timeStr){
		//10:25

		String hourstr= timeStr.substring(0, 2);
		String minutestr= timeStr.substring(3);		
		

		return hourstr+"点"+minutestr+"分";

	}



	/**
	 * Uses the same padding as getDateStr: hour 7 gives 107 and then "07", so 7:05 becomes
	 * "07点05分".
	 */
	private String  getTimeStr(int m_hour,int m_minute){		


		String hourstr=String.valueOf(m_hour+100).substring(1);	

		String minutestr=  String.valueOf(m_minute+100).substring(1);


		return hourstr+"点"+minutestr+"分";

	}	

	/**
	 * Rebuilds the storage form from the display rows: each "HH点mm分" becomes "HH:mm" followed by
	 * "%", so two rows give "07:30%12:00%" and an empty list gives "".
	 */
	private String getTimes(){		

		String result="";

		for(int i=0;i<time_items.size();i++){

			String strTmp= (String)time_items.get(i).get("time");
			result=result+strTmp.substring(0, 2)+":"+strTmp.substring(3,5)+"%";
		}		
		return result;
	}

	/**
	 * Turns either date form into "yyyy-MM-dd" by taking the digits at fixed positions; storage,
	 * validation and the edit check all use it.
	 */
	private String getDate(String dateStr) {

		return dateStr.substring(0,4)+"-"+dateStr.substring(5,7)+"-"+dateStr.substring(8,10);
	}

	/**
	 * getdateItems returns a new list, so a new SimpleAdapter is bound instead of notifying the
	 * old one.
	 */
	private void refreshDateList() {

		date_items = getdateItems();
		adapter = new SimpleAdapter(this, date_items, R.layout.addfuyaotixing_startenddate_item,
				new String[] {"title", "date"}, new int[]{R.id.title, R.id.date});
		dateList.setAdapter(adapter);

	}	

	public void  refreshTimeList() {

		timeAdapter.notifyDataSetChanged();

	}	

	/**
	 * Removes the row only; the list view shows the change after refreshTimeList.
	 */
	public void deleteTime(int pos){

		time_items.remove(pos);
	}


	/**
	 * Splits the stored times on "%" into one display row each; StringTokenizer skips empty
	 * tokens, so a trailing or doubled "%" adds no row.
	 */
	private List<Map<String, Object>> gettimeItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		StringTokenizer strParam=new StringTokenizer(times,"%");

		while(strParam.hasMoreTokens()){

			Map<String, Object> map = new HashMap<String, Object>();
			String strtmp=strParam.nextToken();					 
			map.put("time",getTimeShow(strtmp));
			list.add(map);
		}

		return list;
	}


	private void UpdateFuYaoTiXing(){		

		// && stops at the first failed check, so only one toast appears and later checks do not
		// run; checkContent also copies the EditText text into content for the update.
		if((checkContent()) && checkDate() && checkTimes()){

			updateFlag=fuYaoTiXingManager.updateRecord(uid,content,getDate(startdate), getDate(enddate),getTimes());
			if(updateFlag){
				// Once this is true, checkUserEdit finishes without asking.
				saveFlag=true;
				Toast.makeText(this, "更新成功...",Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "更新失败...",Toast.LENGTH_SHORT).show();					
			}
		}
	}


	private boolean checkContent(){

		boolean valid=false;

		content=content_edittext.getText().toString();

		// Text made only of whitespace counts as empty.
		if(content.trim().length()==0){
			updateFlag=false;
			Toast.makeText(this, "请输入需要提醒的内容",Toast.LENGTH_SHORT).show();					
		}else {
			valid=true;					
		}

		return valid;

	}

	private boolean checkDate(){

		boolean valid=false;	

		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  			

			Date startdate_date=sdf.parse(getDate(startdate));
			Date enddate_date=sdf.parse(getDate(enddate));
			// Formatting today and parsing it back drops the time of day, so an end date equal to
			// today is not before it and passes.
			Date currentDate=sdf.parse(sdf.format(new Date())); 

			// An end date before today is rejected first, then an end date before the start date;
			// equal start and end dates pass.
			if(enddate_date.before(currentDate)){
				updateFlag=false;
				Toast.makeText(this, "选择的结束日期不能小于当前日期",Toast.LENGTH_SHORT).show();
			}else if(enddate_date.before(startdate_date)){
				updateFlag=false;
				Toast.makeText(this, "结束日期不能小于开始日期",Toast.LENGTH_SHORT).show();
			}else{
				valid=true; 	
			}

		}catch(Exception e){
			// A parse failure is only logged, and valid stays false, so the update is skipped
			// without a toast.
			Log.i(TAG, e.toString());
		}

		return valid;

	}

	private boolean checkTimes(){

		boolean valid=false;	

		// At least one daily time is required.
		if(time_items.size()==0){
			updateFlag=false;
			Toast.makeText(this, "请添加每日服药时间项",Toast.LENGTH_SHORT).show();

		}else{
			valid=true;	
		}	

		return valid;

	}	


	@Override
	protected void onResume() {
		super.onResume();	 
	}



	private String getCurrentDate(){

		String date="";		
		try{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  			

			date = dateFormat.format(new java.util.Date());

		}catch(Exception e){
			Log.i(TAG, e.toString());
		}

		return date;

	}	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  	


		if(keyCode== KeyEvent.KEYCODE_BACK)   { 
			checkUserEdit();
			// checkUserEdit decides whether to finish or ask first
			return true;
		}


		return super.onKeyDown(keyCode, event);
	}

	private void checkUserEdit(){

		// Re-reads the EditText, because otherwise only checkContent updates content.
		content=content_edittext.getText().toString();

		// Prompts only when nothing has been saved and the text, either date or the joined times
		// differ from the Intent values; dates go through getDate and times through getTimes, so
		// both sides are in storage form. ring and online are not compared.
		if(!saveFlag && (!contentSrc.equals(content) ||    !startdateSrc.equals(getDate(startdate)) || !enddateSrc.equals(getDate(enddate)) || !timesSrc.equals(getTimes()))){ 

			Log.i(TAG,"checkUserEdit()");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.ensure_save));
			builder.setTitle(getString(R.string.ensure_title));
			builder.setIcon(R.drawable.logo);
			// Not cancelable, so back cannot dismiss the dialog and one of the two buttons must be
			// chosen.
			builder.setCancelable(false);

			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();

					// If a check or the update fails, updateFlag is false, and the activity stays
					// open with the toast shown.
					UpdateFuYaoTiXing();

					if(updateFlag)
					{
						FuYaoTiXingEditItemActivity.this.finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}

				}
			});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
					// Cancel leaves the activity and drops the edits.
					FuYaoTiXingEditItemActivity.this.finish();					
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});

			builder.show();
		}else{

			FuYaoTiXingEditItemActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

	}


}

/*
 * Checks stored reminders on a timer and raises alerts. The Timer fires 1 s after creation and
 * then every interval ms on its own thread. Each run loads all records from FuYaoTiXingManager.
 * For every record that has a time inside (now − interval, now], it posts a notification with the
 * record's content and plays the record's ring asset. checkTimes sets sdf, currentTime, minTime
 * and ring as instance fields, and checkTimePeriod and startRinging read them within the same run.
 * onDestroy cancels the timer and stops playback.
 */
package com.mivanix.android.barcode.fuyaotixing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.mivanix.android.barcode.InitActivity;
import com.mivanix.android.barcode.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FuYaoTiXingAlarmService extends Service {
	private final static String TAG = "FuYaoTiXingAlarmService";
	/**
	 * 120000 ms is two minutes. It is both the timer period and the width of the look-back window,
	 * so consecutive windows line up one after another.
	 */
	private int interval = 120000;
	private Timer alarmTimer;
	private TimerTask alarmTask;
	private SimpleDateFormat sdf;
	private String notification_title;
	private int notification_id = 0;
	private MediaPlayer mRingerPlayer;
	private FuYaoTiXingManager fuYaoTiXingManager;
	private List<Map<String, Object>> alarm_items;
	private String content;
	private String alarm_times;
	private String ring;
	private Date minTime;
	private Date currentTime;
	private Date alarmTime;
	private String alarm_time;

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate()");

		fuYaoTiXingManager = new FuYaoTiXingManager(
				FuYaoTiXingAlarmService.this);

		alarmTimer = new Timer("start alarmtimer");
		alarmTask = new TimerTask() {
			@Override
			public void run() {
				checkTimes();
			}
		};
		Log.i(TAG, "alarmTimer.scheduleAtFixedRate()");
		alarmTimer.scheduleAtFixedRate(alarmTask, 1000, interval);
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart()");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		alarmTimer.cancel();

		super.onDestroy();
		stopRinging();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void checkTimes() {
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		currentTime = new Date();
		long millis = currentTime.getTime();
		// The window opens interval ms before now.
		millis -= interval;
		minTime = new Date(millis);
		Log.i(TAG, "minTime=" + sdf.format(minTime));
		Log.i(TAG, "currentTime=" + sdf.format(currentTime));
		alarm_items = fuYaoTiXingManager.getTiXingRecords();
		for (int i = 0; i < alarm_items.size(); i++) {
			content = (String) alarm_items.get(i).get("content");
			alarm_times = (String) alarm_items.get(i).get("times");
			// Kept in a field because startRinging opens this record's ring.
			ring = (String) alarm_items.get(i).get("ring");
			Log.i(TAG, "content=" + content);
			Log.i(TAG, "alarm_times=" + alarm_times);
			Log.i(TAG, "ring=" + ring);
			if (checkTime(alarm_times)) {
				Log.i(TAG, "alarm_time=" + alarm_time + "记录有效");
				NotificationContent(content);
				startRinging();
			}
		}
	}

	private boolean checkTime(String alarm_times) {
		// "08:00%12:00%" splits into "08:00" and "12:00"; String.split drops the trailing empty
		// piece. ":00" is appended to match sdf's seconds. The first match ends the loop and stays
		// in alarm_time for the log.
		String[] timeInfo = alarm_times.split("%");
		for (int i = 0; i < timeInfo.length; i++) {
			alarm_time = timeInfo[i] + ":00";
			if (checkTimePeriod())
				return true;
		}
		return false;
	}

	private boolean checkTimePeriod() {
		try {
			boolean result = false;
			// The first ten characters are today's date; a time later than now is dated to the day
			// the window starts on, the day before when the window spans midnight.
			String strDate = sdf.format(currentTime).substring(0, 10);
			Log.i(TAG, "alarmTime=" + strDate + " " + alarm_time);
			Log.i(TAG, "minTime=" + sdf.format(minTime));
			Log.i(TAG, "currentTime=" + sdf.format(currentTime));

			alarmTime = sdf.parse(strDate + " " + alarm_time);
			if (alarmTime.after(currentTime))
				alarmTime = sdf.parse(sdf.format(minTime).substring(0, 10) + " " + alarm_time);
			// With now at 08:01:30 and minTime at 07:59:30, "08:00:00" lies inside the window and
			// matches. With now at 00:01:00, "23:59:30" is later than now, so it is re-dated to
			// the previous day, lies after minTime (23:59:00) and matches.
			if (alarmTime.after(minTime)) {
				if (alarmTime.before(currentTime)
						|| alarmTime.equals(currentTime))
					result = true;
			}
			return result;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	private synchronized void startRinging() {
		// Stopping first releases any current player and sets it to null, so every match starts a
		// new player from the beginning.
		stopRinging();
		Log.i(TAG, "mRingerPlayer.start();");
		try {
			if (mRingerPlayer == null) {
				mRingerPlayer = new MediaPlayer();
				AssetManager assetManager = getAssets();
				// The ring value is an asset path, opened through AssetManager.openFd.
				AssetFileDescriptor fileDescriptor = assetManager.openFd(ring);
				mRingerPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				mRingerPlayer.prepare();
				// The tone plays once per match.
				mRingerPlayer.setLooping(false);
				mRingerPlayer.start();
			} else {
				Log.i(TAG, "already ringing");
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot handle incoming call", e);
		}
	}

	/**
	 * Synchronized with startRinging, because the timer thread and onDestroy can both call it.
	 */
	private synchronized void stopRinging() {
		Log.i(TAG, "stopRinging()");
		if (mRingerPlayer != null) {
			mRingerPlayer.stop();
			mRingerPlayer.release();
			mRingerPlayer = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void NotificationContent(String content) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		// 设置通知标题
		notification_title = getResources().getString(R.string.app_name);

		Notification notification = new Notification(icon, notification_title,
				when);

		Intent notificationIntent = new Intent(FuYaoTiXingAlarmService.this,
				InitActivity.class);
		// Tapping the notification opens InitActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(
				FuYaoTiXingAlarmService.this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(FuYaoTiXingAlarmService.this,
				notification_title, content, contentIntent);

		mNotificationManager.notify(notification_id, notification);

		// Each alert gets a new id, so earlier notifications stay instead of being replaced.
		notification_id++;
	}
}

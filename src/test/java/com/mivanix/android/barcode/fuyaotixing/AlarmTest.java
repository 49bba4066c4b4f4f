/*
 * Checks the reminder alarm service and what starts it. The first test stores two reminders for
 * today, one set to the current minute and one five minutes back. It then registers the ring asset
 * with the media player shadow, creates the service, and waits for the ring and for the timer's
 * check to end before counting notifications. The second test sends the boot broadcast and sets up
 * the home screen, reading the service start each one queues. Both use AppTestSupport.waitFor to
 * poll until work on other threads has happened.
 */
package com.mivanix.android.barcode.fuyaotixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mivanix.android.barcode.AppTestSupport;
import com.mivanix.android.barcode.InitActivity;
import com.mivanix.android.barcode.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/** Job 12: the alarm service notifies and rings for a reminder due now; boot and the home screen start it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@Test
	public void reminderDueNowNotifiesAndRingsOthersDoNot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Start and end dates are both today, so only the time of day decides which reminder is
		// due.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		FuYaoTiXingManager manager = new FuYaoTiXingManager(app);
		// The times field holds HH:mm entries, each followed by %; here there is just the current
		// minute.
		manager.addRecord("早饭后 板蓝根一包", today, today, hm.format(new Date()) + "%", "ring/ring.mp3", "1", "0");
		// 300000 ms is five minutes, so this time has passed and must neither notify nor ring.
		String past = hm.format(new Date(System.currentTimeMillis() - 300000));
		manager.addRecord("睡前 钙片", today, today, past + "%", "ring/ring.mp3", "1", "0");

		// The player knows the ring asset by where it starts in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// The key built here must equal what the transform gives for the descriptor the service
		// opens. MediaInfo(1000, 0) gives the sound a 1000 ms length and no preparation delay.
		long offset = app.getAssets().openFd("ring/ring.mp3").getStartOffset();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + offset), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] ring = new ShadowMediaPlayer[1];
		// The one-element array lets the lambda hand back the shadow of whichever player the
		// service creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = shadow);

		ServiceController<FuYaoTiXingAlarmService> service = Robolectric.buildService(FuYaoTiXingAlarmService.class).create();
		// The service's own timer is read by reflection so the test can queue a task behind its
		// check.
		Timer timer = ReflectionHelpers.getField(service.get(), "alarmTimer");
		try {
			// Polls until a player exists and has started, which only the due reminder should
			// cause.
			AppTestSupport.waitFor("the ring", () -> ring[0] != null && ring[0].getState() == ShadowMediaPlayer.State.STARTED);
			// A task behind the check on the same timer thread runs once the check has gone through every reminder.
			CountDownLatch checked = new CountDownLatch(1);
			timer.schedule(new TimerTask() { public void run() { checked.countDown(); } }, 0);
			AppTestSupport.waitFor("the check to end", () -> checked.getCount() == 0);
		} finally {
			// Destroying in finally cancels the timer even when a wait fails.
			service.destroy();
		}
		// Destroying the service cancelled its timer.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 0));
		// Exactly one notification shows the past reminder was skipped. Its text is the due
		// reminder's content, and tapping it opens InitActivity.
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("早饭后 板蓝根一包", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(InitActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void bootAndTheHomeScreenStartTheService() {
		Application app = RuntimeEnvironment.getApplication();
		// The boot receiver's start is queued later, so the test waits for it before taking it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppTestSupport.waitFor("the boot receiver", () -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(FuYaoTiXingAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		AppTestSupport.server();
		StartActivity.imei = "866600000000002";
		Robolectric.buildActivity(StartActivity.class).setup();
		// The home screen starts the service by action, not by class. Resolving that action
		// through the package manager shows it maps to FuYaoTiXingAlarmService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.mivanix.android.barcode.ALARMSERVICE", started.getAction());
		assertEquals(FuYaoTiXingAlarmService.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);
	}
}

package com.mivanix.android.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher checks the network, the user and the version, then opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AppTestSupport.server();
	}

	@Test
	public void newPhoneStartsAtRegistration() {
		AppTestSupport.phone("860000000000001");
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		TextView memo = (TextView) activity.findViewById(R.id.init_memo);
		assertEquals(activity.getString(R.string.checknetwaiting), memo.getText().toString());

		AppTestSupport.waitForStarted(RegActivity.class);
		System.out.println("InitActivity opened RegActivity for a new phone");
	}
}

package com.mivanix.android.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Job 1: the launcher checks the network, the user and the version, then opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		AppTestSupport.server();
	}

	@Test
	public void newPhoneStartsAtRegistration() {
		AppTestSupport.phone("860000000000001");
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		TextView memo = (TextView) activity.findViewById(R.id.init_memo);
		// Right after setup the memo already shows the network-waiting text, before any server
		// reply has been handled.
		assertEquals(activity.getString(R.string.checknetwaiting), memo.getText().toString());

		// The wait keeps idling the main looper while the launcher's checks run on their threads,
		// and fails after 15 s.
		AppTestSupport.waitForStarted(RegActivity.class);
	}

	/** Restarts the server stand-in on a copy of the data folder whose release.txt holds these lines. */
	private static void serveRelease(String lines) throws Exception {
		// Only the parent temp directory exists at this point. Files.walk visits DATA itself
		// first, and relativizing the root gives "", so the first copy creates the empty "data"
		// directory. Walk order is pre-order, so each directory is copied before the files inside
		// it.
		Path data = Files.createTempDirectory("release").resolve("data");
		try (Stream<Path> files = Files.walk(AppTestSupport.DATA.toPath())) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, data.resolve(AppTestSupport.DATA.toPath().relativize(f).toString()));
			}
		}
		// Files.write truncates by default, so this replaces the copied release.txt completely.
		Files.write(data.resolve("release.txt"), lines.getBytes(StandardCharsets.UTF_8));
		AppTestSupport.restartServer(data.toFile());
	}

	@Test
	public void noReleaseOrAnUnreadableReplyGoesOnToTheNextScreen() throws Exception {
		// No release listed: the server answers "-1"; a version code that is no number: it answers an error.
		for (String release : new String[] { "", "2.0|第二版|barcode.apk\n" }) {
			serveRelease(release);
			// The finally block runs on every pass, so a failure in one variant still puts the
			// project's data back for the next test.
			try {
				AppTestSupport.phone("861100000000003");
				Robolectric.buildActivity(InitActivity.class).setup();
				AppTestSupport.waitForStarted(RegActivity.class);
			} finally {
				AppTestSupport.restartServer(null);
			}
		}
	}

	@Test
	public void newerReleaseIsDownloadedAndHandedToTheInstaller() throws Exception {
		// The fields are split by "|": a version code, the text that the update dialog shows, and
		// the apk's file name under the data folder's apk directory.
		serveRelease("2|第二版：查药更快|barcode.apk\n");
		try {
			AppTestSupport.phone("861100000000001");
			InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
			AppTestSupport.pressOk("第二版：查药更快");

			ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
			// A one-element array lets the lambda hand the matching intent back out.
			Intent[] install = new Intent[1];
			AppTestSupport.waitFor("the installer", () -> {
				Intent i;
				// Every started intent is drained, and any intent that is not ACTION_VIEW is
				// dropped. The loop stops as soon as the installer intent has been found.
				while (install[0] == null && (i = app.getNextStartedActivity()) != null) {
					install[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
				}
				return install[0] != null;
			});
			File apk = new File(activity.getCacheDir(), "temp.apk");
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertEquals("file://" + apk.getAbsolutePath(), install[0].getDataString());
			// Comparing every byte proves that the whole apk was downloaded into temp.apk, not
			// just part of it.
			assertArrayEquals(Files.readAllBytes(new File(AppTestSupport.DATA, "apk/barcode.apk").toPath()),
					Files.readAllBytes(apk.toPath()));
		} finally {
			AppTestSupport.restartServer(null);
		}
	}

	@Test
	public void noNetworkShowsItsDialogAndCloses() {
		AppTestSupport.phone("861100000000002");
		Context context = RuntimeEnvironment.getApplication();
		// This replaces the Wi-Fi network info that phone() has just set, so the launcher sees no
		// active network at all.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		AppTestSupport.pressOk(activity.getString(R.string.no_network));
		assertTrue(activity.isFinishing());
	}
}

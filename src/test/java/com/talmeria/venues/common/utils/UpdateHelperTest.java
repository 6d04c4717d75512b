/*
 * Tests self-update against a backend started once per class through Host. A newer release at
 * login opens a dialog whose button downloads an APK and starts an install intent; an equal
 * release shows the up-to-date toast. DownloadHelper must save a chunked reply with no
 * Content-Length through both of its overloads. The package-added receiver must clear the download
 * notification. Tests set the release version with host.stub before logging in, and host.end runs
 * after each test.
 */
package com.talmeria.venues.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.talmeria.venues.Host;
import com.talmeria.venues.R;
import com.talmeria.venues.activity.PersonalActivity;
import com.talmeria.venues.common.net.DownloadHelper;
import com.talmeria.venues.receiver.DownloadReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;

/** Self-update: the console's resume and the personal page's button ask the server for a release. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
	/**
	 * One Host per test instance, while the backend itself is started and stopped statically
	 * around the whole class.
	 */
	private final Host host = new Host();
	/**
	 * Holds the first ACTION_VIEW intent found among the started activities.
	 */
	private Intent installer;

	@BeforeClass
	public static void startBackend() throws Exception {
		Host.start();
	}

	@AfterClass
	public static void stopBackend() {
		Host.stop();
	}

	@After
	public void end() {
		host.end();
	}

	@Test
	public void newerReleaseOnResumeIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Version 2 here leads to the update dialog; version 1 in the next test leads to the
		// up-to-date toast.
		host.stub("/stub/SetRelease", "version", "2");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.login();
		host.until("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicking button1 starts the download that ends in the installer intent waited for below.
		dialog.findViewById(R.id.cgt_alert_dialog_button1).performClick();
		host.until("installer", () -> {
			// Drains started activities until one with ACTION_VIEW appears and skips the rest;
			// once installer is set the loop stops, so later polls keep it.
			for (Intent i; installer == null && (i = shadowOf(host.app).getNextStartedActivity()) != null; ) {
				installer = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
			}
			return installer != null;
		});
		// The installer intent carries the APK MIME type, and its data is a file path.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		try (FileInputStream apk = new FileInputStream(new File(installer.getData().getPath()))) {
			// An APK is a zip archive, so its first two bytes are P and K.
			assertTrue(apk.read() == 'P' && apk.read() == 'K');
		}
	}

	@Test
	public void noNewerReleaseSaysUpToDate() throws Exception {
		host.stub("/stub/SetRelease", "version", "1");
		host.login();
		PersonalActivity personal = host.open(PersonalActivity.class, null).get();
		personal.findViewById(R.id.personal_update_btn).performClick();
		String upToDate = host.app.getString(R.string.already_up_to_date);
		host.until("up-to-date toast", () -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void chunkedDownloadWithoutContentLengthIsSaved() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v.apk", ex -> {
			ex.sendResponseHeaders(200, 0); // no length: the reply is chunked
			// Ten bytes are written, and both saved files must have that length.
			ex.getResponseBody().write("PK-chunked".getBytes());
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.apk";
			File[] got = new File[2];
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			// One overload takes a screen and an extra string, the other the application context;
			// each callback fills its own slot in got, so the wait needs both files.
			DownloadHelper.downloadFile(screen, url, new File(host.app.getCacheDir(), "a.apk"), "", f -> got[0] = f);
			DownloadHelper.downloadFile(host.app, url, new File(host.app.getCacheDir(), "b.apk"), f -> got[1] = f);
			host.until("both downloads", () -> got[0] != null && got[1] != null);
			// "PK-chunked" is 10 bytes, so each file holds the whole body.
			assertEquals(10, got[0].length());
			assertEquals(10, got[1].length());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void installingTheAppClearsTheDownloadNotification() {
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification under downloadNotifyId is posted first, so the receiver has one to clear.
		nm.notify(R.id.downloadNotifyId, new Notification());
		new DownloadReceiver().onReceive(host.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + host.app.getPackageName())));
		// No notifications remain after ACTION_PACKAGE_ADDED for the app's own package.
		assertEquals(0, shadowOf(nm).size());
	}
}

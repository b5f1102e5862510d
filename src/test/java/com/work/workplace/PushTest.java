/*
 * Sends push broadcasts into the app as Google's service would, builds and runs the
 * GcmMessageHandler service that the receiver started, and taps the notification it posted. With a
 * user name saved under LoginInfo, the tap opens the pushed page in WebActivity; without one, it
 * opens the sign-in screen.
 */
package com.work.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.work.workplace.utility.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Its token t0k is expected back as Common.userToken once WebActivity opens from the
	 * notification.
	 */
	static final String PAGE = "http://app.example/mobile/workorder.aspx?id=7&token=t0k";

	/** Delivers a push as Google's service would and taps the notification that shows its message. */
	static Intent pushAndTap(String message, String page) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counted first, so a second push can be checked to add a notification rather than replace
		// the first.
		int shown = shadowOf(manager).size();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", message).putExtra("pageurl", page));
		// The receiver runs on the main looper and only starts the service, so the service is
		// built and run by hand next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GcmMessageHandler.class, started).create().handleIntent();
		// GcmMessageHandler must release the wake lock the receiver took.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		assertEquals(shown + 1, shadowOf(manager).size());
		for (Notification notification : shadowOf(manager).getAllNotifications())
			if (message.equals(shadowOf(notification).getContentText())) {
				assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
				// Fires the notification's PendingIntent as a tap would; only the notification
				// carrying this message is fired.
				notification.contentIntent.send();
			}
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pushOpensItsPageWhenCredentialsAreSaved() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit()
				.putString("username", "tech").commit();
		Intent tapped = pushAndTap("Work order 7 is yours", PAGE);
		// Cleared so the next check proves that WebActivity set the token from the intent.
		Common.userToken = "";
		WebActivity page = Robolectric.buildActivity(WebActivity.class, tapped).setup().get();
		assertEquals("t0k", Common.userToken);
		assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());

		// A second push, while the first one still shows, opens its own page
		String next = PAGE.replace("id=7", "id=8");
		assertEquals(next, pushAndTap("Work order 8 is yours", next).getStringExtra("itemUrl"));
	}

	@Test
	public void pushOpensSignInWhenSignedOut() throws Exception {
		// No user name is saved in this test's preferences, so the tap opens MainActivity.
		assertEquals(MainActivity.class.getName(), pushAndTap("Work order 7 is yours", PAGE).getComponent().getClassName());
	}
}

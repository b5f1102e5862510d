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
	static final String PAGE = "http://app.example/mobile/workorder.aspx?id=7&token=t0k";

	/** Delivers a push as Google's service would and taps the notification it gives. */
	static Intent pushAndTap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Work order 7 is yours").putExtra("pageurl", PAGE));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GcmMessageHandler.class, started).create().handleIntent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Work order 7 is yours", shadowOf(notification).getContentText());
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		notification.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pushOpensItsPageWhenCredentialsAreSaved() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", 0).edit()
				.putString("username", "tech").commit();
		Intent tapped = pushAndTap();
		Common.userToken = "";
		WebActivity page = Robolectric.buildActivity(WebActivity.class, tapped).setup().get();
		assertEquals("t0k", Common.userToken);
		assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());
	}

	@Test
	public void pushOpensSignInWhenSignedOut() throws Exception {
		assertEquals(MainActivity.class.getName(), pushAndTap().getComponent().getClassName());
	}
}

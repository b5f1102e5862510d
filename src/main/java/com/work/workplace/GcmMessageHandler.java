/*
 * Turns an incoming push message into a system notification. onHandleIntent reads the message text
 * and page URL from the intent and takes the login token from the URL when it carries one, else
 * from LoginInfo. It publishes that token in Common.userToken and picks the tap target by whether
 * credentials are stored: WebActivity at the page URL when a username or password is saved,
 * MainActivity otherwise.
 */
package com.work.workplace;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.work.workplace.utility.Common;

public class GcmMessageHandler extends IntentService {
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.i("", "Received message");
		SharedPreferences perfer = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		String LoginToken = perfer.getString("token", "");
		String message = intent.getExtras().getString("message");
		String pageUrl = intent.getExtras().getString("pageurl");

		try {
			// Takes everything after "token=", so "p.aspx?token=abc" yields "abc"; a null pageUrl
			// throws here and is swallowed, keeping the stored token.
			if (pageUrl.contains("token="))
				LoginToken = pageUrl.substring(pageUrl.indexOf("token=") + 6);
		} catch (Exception e) {
		}

		// Store token to static location
		Common.userToken = LoginToken;

		String user = perfer.getString("username", "");
		String password = perfer.getString("password", "");

		// Either a saved username or a saved password counts as logged in.
		if (!password.equals("") || !user.equals("")) {
			sendNotification(message, pageUrl, LoginToken, true);
		} else {
			sendNotification(message, pageUrl, LoginToken, false);
		}

		// Called last so the wakeful handoff from the receiver ends only after the notification is
		// posted.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg, String url, String token,
			boolean login_status) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent;
		// Used as both the PendingIntent request code and the notification id; as long as
		// Common.random returns differing values, each notification keeps its own PendingIntent
		// and extras instead of reusing an earlier one.
		int requestID = Common.random();

		if (login_status) {
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("itemUrl", url);
			intent.putExtra("token", token);
			intent.putExtra("notification", true);

		} else {
			intent = new Intent(this, MainActivity.class);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, requestID,
				intent, 0);

		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setAutoCancel(true).setContentText(msg)
				.setDefaults(23);

		builder.setContentIntent(contentIntent);
		mNotificationManager.notify(requestID, builder.build());
	}
}

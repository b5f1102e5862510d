/*
 * Obtains a cloud messaging registration id for this device and reports it through
 * Common.register. The constructor does all the work: if Play Services is available it reads the
 * id saved under RegId in RegistrationInfo. It registers in a background task when none is saved,
 * and otherwise reports the saved id straight away. The context must be an Activity, since an
 * unavailable Play Services may need an error dialog.
 */
package com.work.workplace;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.work.workplace.utility.Common;

import java.io.IOException;

public class GCMRegistration {

	/**
	 * 1000 ms × 3600 × 24 × 7 = 604,800,000 ms, seven days; the product is computed in int and
	 * fits below its limit.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	Context mContext = null;

	/**
	 * Same key that GcmMessageHandler reads from incoming extras.
	 */
	public static final String EXTRA_MESSAGE = "message";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	String regid;

	SharedPreferences perfer;
	GoogleCloudMessaging gcm;

	public GCMRegistration(Context mContext) {
		this.mContext = mContext;

		perfer = this.mContext.getSharedPreferences("RegistrationInfo", Context.MODE_PRIVATE);

		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this.mContext);
			regid = perfer.getString("RegId", "");
			if (regid.isEmpty()) {
				registerInBackground();
			} else {

				try {
					// Runs on the constructing thread, not in a background task; MainActivity
					// constructs this object from an onPostExecute.
					Common.register(this.mContext, regid);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);

		if (resultCode != ConnectionResult.SUCCESS) {
			// Whether or not a dialog is offered, the method returns false, so no registration
			// happens on this attempt.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						(Activity) mContext,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("TAG", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	private void registerInBackground() {
		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					// Throws IOException on failure, which skips both the report and the save, so
					// the next construction tries again.
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					Log.v("regid", regid);
					msg = "Device registered, registration ID=" + regid;

					// Send the registration ID to the server so it can
					// push messages to this app.
					sendRegistrationIdToBackend();

					// Saved after the report, and saved even if the report failed, because
					// sendRegistrationIdToBackend catches its own IOException; the constructor
					// re-reports the saved id on later runs.
					SharedPreferences.Editor edit = perfer.edit();

					edit.putString("RegId", regid);
					edit.commit();

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

		}.execute(null, null, null);
	}

	/**
	 * Sends the registration ID to the server so it can push messages to
	 * this app.
	 */
	private void sendRegistrationIdToBackend() {

		try {
			Common.register(mContext, regid);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/* Stand-in for Google Play services' GCM client (not served; Google's push service can't be reached):
 * register hands back a fresh registration id each time. */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		// No network call happens here, unlike GCM, whose register asks Google's servers.
		return "stand-in-" + UUID.randomUUID();
	}
}

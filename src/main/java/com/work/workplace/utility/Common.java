/*
 * Static helpers shared across the app: JSON parsing, reading a stream into a string, broadcasting
 * UI messages, date and time stamps, a random number, and requests to the server rooted at Url.
 * register builds a GET query carrying userToken and hands it to postData on an AsyncTask thread.
 * postFile uploads a file as a multipart POST in the background and reports the outcome on the UI
 * thread. The static progressDialog is shared state: postFile creates and shows it before the
 * upload and dismisses it afterward, so an overlapping upload replaces the reference. userToken
 * starts empty, so token-bearing requests send an empty token until it is assigned.
 */
package com.work.workplace.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.work.workplace.QRCodeActivity;
import com.work.workplace.SignatureActivity;
import com.work.workplace.TechSignatureActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {

	/**
	 * Each postFile upload overwrites this in onPreExecute, and every onPostExecute dismisses
	 * whichever dialog it currently holds.
	 */
	public static ProgressDialog progressDialog = null;

	public static String userToken = "";
	/**
	 * Every server URL here is built by appending a page name straight onto this value, so it
	 * keeps its trailing slash.
	 */
	public static String Url = "https://app.example/mobile/";

	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.work.workplace.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	public static JSONObject GetParseJson(final String json) throws JSONException {

		return new JSONObject(json);
	}

	/**
	 * @return the whole content of the stream as a string
	 */
	public static String convertStreamToString(java.io.InputStream is) {
		// The \\A delimiter matches only the start of input, so a single token spans the whole
		// stream; an empty stream has no token and gives an empty string.
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Notifies UI to display a message.
	 */
	public static void displayMessage(Context context, String message) {
		// Receivers registered for DISPLAY_MESSAGE_ACTION read the text from the EXTRA_MESSAGE
		// extra.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * Register this account/device pair within the server.
	 * 
	 */
	public static void register(final Context context, final String regId)
			throws IOException {
		// regId is URL-encoded so special characters survive the query; type is always 2.
		final String query = Url + "registerdevice.aspx?token=" + userToken
				+ "&type=2&did=" + URLEncoder.encode(regId);
		// The request runs off the UI thread and its response is ignored, so the method returns
		// before the request finishes and the caller never learns the result.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				try {
					Common.postData(query);

				} catch (IOException e) {

					e.printStackTrace();
				}

				return null;
			}
		}.execute();
	}

	/**
	 * @return current date(yyyymmdd)
	 */

	public static String getTodaysDate() {
		final Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding one gives 1 to 12.
		int currentMonth = c.get(Calendar.MONTH) + 1;
		int currentDay = c.get(Calendar.DAY_OF_MONTH);

		// Month and day each take two decimal places, so month 3 and day 7 add 307 to year times
		// 10000.
		int todaysDate = currentYear * 10000 + currentMonth * 100 + currentDay;
		Log.w("DATE:", String.valueOf(todaysDate));

		return String.valueOf(todaysDate);

	}

	/**
	 * @return current time(hhmmss)
	 */
	public static String getCurrentTime() {
		final Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute = c.get(Calendar.MINUTE);
		int currentSecond = c.get(Calendar.SECOND);

		// Padded to six digits: 09:05:03 gives 090503, like 14:05:03 gives 140503.
		int todaysTime = currentHour * 10000 + currentMinute * 100 + currentSecond;
		Log.w("TIME:", String.valueOf(todaysTime));

		return String.format(Locale.US, "%06d", todaysTime);

	}

	/*
	 * uploading Image File
	 */

	public static void postFile(final Context context, final File file,
			final String woid) {
		postFile(context, file, woid, "");
	}

	/**
	 * Runs the upload in the background behind a progress dialog, then on the UI thread either
	 * closes the calling screen or offers a retry with the same arguments.
	 */
	public static void postFile(final Context context, final File file,
			final String woid, final String signature) {
		new AsyncTask<Void, Void, String>() {

			@Override
			public void onPreExecute() {
				super.onPreExecute();

				// Not cancelable, so the user waits until onPostExecute dismisses it.
				Common.progressDialog = new ProgressDialog(context);
				Common.progressDialog.setMessage("Uploading");
				Common.progressDialog.setCancelable(false);
				Common.progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... unused) {

				try {
					String postReceiverUrl = "";

					// An empty signature posts with woid only; "manager" or "support" add a flag
					// and the token; any other value posts a tech signature with the token and no
					// woid. A null signature throws here, is caught below and ends as a failure.
					if (signature.equals(""))
						postReceiverUrl = Url + "muploadpic.aspx?woid=" + woid;
					else if (signature.equals("manager"))
						postReceiverUrl = Url + "muploadpic.aspx?woid=" + woid
								+ "&isManager=1&token=" + Common.userToken;
					else if (signature.equals("support"))
						postReceiverUrl = Url + "muploadpic.aspx?woid=" + woid
								+ "&isSupport=1&token=" + Common.userToken;
					else
						postReceiverUrl = Url + "muploadpic.aspx?token="
								+ Common.userToken + "&isTechSignature=1";

					HttpClient httpClient = new DefaultHttpClient();

					HttpPost httpPost = new HttpPost(postReceiverUrl);

					FileBody fileBody = new FileBody(file);

					MultipartEntity reqEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);

					// The server receives the file under the part name userfile.
					reqEntity.addPart("userfile", fileBody);

					httpPost.setEntity(reqEntity);

					HttpResponse response = httpClient.execute(httpPost);

					HttpEntity resEntity = response.getEntity();

					// Any entity counts as success, even an empty trimmed body; only a missing
					// entity or an exception returns null.
					if (resEntity != null) {
						String body = EntityUtils.toString(resEntity).trim();
						Log.v("response", body);

						return body;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(String result) {
				super.onPostExecute(result);
				// Guards against a dialog that was never created or is already closed.
				if (Common.progressDialog != null
						&& Common.progressDialog.isShowing())
					Common.progressDialog.dismiss();
				if (result != null) {
					Toast.makeText(context, "Image Uploaded", Toast.LENGTH_SHORT)
							.show();
					// Only these three screen types are closed after success; any other context
					// stays open with just the toast.
					if (context instanceof QRCodeActivity
							|| context instanceof SignatureActivity)
						((Activity) context).finish();
					else if (context instanceof TechSignatureActivity) {
						((TechSignatureActivity) context).finish();
					}
				} else {
					new AlertDialog.Builder(context)
							.setTitle("Error")
							.setMessage("Image Uploading Failed")
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Retry starts a new task with the same file, work
											// order and signature, so a fresh progress dialog
											// appears.
											postFile(context, file, woid,
													signature);
										}
									}).setNegativeButton("Cancel", null).show();
				}
			}
		}.execute();
	}

	

	/**
	 * url is the full URL to GET; returns the response body, or null when there is no entity or
	 * any exception occurs.
	 */
	public static String postData(String url) throws IOException {
		try {
			HttpClient httpclient = new DefaultHttpClient();

			HttpGet get = new HttpGet(url);

			// Execute HTTP GET request
			HttpResponse response = httpclient.execute(get);

			HttpEntity entity = response.getEntity();
			// With no entity, or on any exception including network failure, control falls through
			// to return null, because Exception is caught here instead of propagating as
			// IOException.
			if (entity != null) {
				InputStream instream = entity.getContent();

				String body = convertStreamToString(instream);
				instream.close();
				httpclient.getConnectionManager().shutdown();
				return body;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * @return a random int value between 1 and 9999
	 */
	public static int random() {
		Random r = new Random();
		// nextInt(9999) gives 0 to 9998, so adding one gives 1 to 9999 inclusive.
		return r.nextInt(9999) + 1;
	}

}

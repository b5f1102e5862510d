/*
 * Login screen that signs in against the server and routes the user onward. SignIn checks both
 * fields and connectivity, then Login runs the request on a background thread and ParseJson
 * handles the reply on the UI thread. On success the token goes into Common.userToken and
 * LoginInfo, and GCMRegistration is created. getTechSignature then decides whether WebActivity or
 * TechSignatureActivity opens next. The progress dialog shown in onPreExecute stays up through
 * both requests and is hidden on every ending path.
 */
package com.work.workplace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.work.workplace.utility.Common;
import com.work.workplace.utility.ConnectionDetector;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
	EditText txtUserName;
	EditText txtpassword;
	Button btn_login;
	String urlString = "";
	AsyncTask<Void, Void, Void> mRegisterTask;
	TextView txt_login, txt_description, txt_description1;
	Typeface tfs;
	SharedPreferences perfer;
	ConnectionDetector cd;

	ProgressDialog progressServiceDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		perfer = getSharedPreferences("LoginInfo", MODE_PRIVATE);

		tfs = Typeface.createFromAsset(getAssets(), "font/Calibri.ttf");

		txtUserName = (EditText) findViewById(R.id.txtusername);
		txtpassword = (EditText) findViewById(R.id.txtpassword);
		btn_login = (Button) findViewById(R.id.btnSign);
		txt_login = (TextView) findViewById(R.id.txt_login);
		txt_description = (TextView) findViewById(R.id.txt_description);
		txt_description1 = (TextView) findViewById(R.id.txt_description1);

		txt_login.setTypeface(tfs);
		txt_description.setTypeface(tfs);
		txt_description1.setTypeface(tfs);

		txtUserName.setTypeface(tfs);
		txtpassword.setTypeface(tfs);

		// Prefills from LoginInfo; after a successful sign-in only the username remains, since
		// ParseJson removes the password.
		txtUserName.setText(perfer.getString("username", ""));
		txtpassword.setText(perfer.getString("password", ""));

		cd = new ConnectionDetector(getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Please connect to working Internet connection",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	protected void onRestart() {
		// Refills on return to this screen so the fields reflect what was saved or removed since
		// onCreate.
		if (txtUserName != null && txtpassword != null) {
			txtUserName.setText(perfer.getString("username", ""));
			txtpassword.setText(perfer.getString("password", ""));
		}
		super.onRestart();
	}

	public void ShowProgressBar() {
		progressServiceDialog = ProgressDialog.show(this, null,
				"Signing In", true);
	}

	public void HideProgressBar() {
		// The null check lets callers hide the dialog even if it was never shown.
		if (progressServiceDialog != null) {
			progressServiceDialog.dismiss();
		}
	}
	
	/**
	 * Has the public void (View) signature Android requires for a handler named in a layout's
	 * onClick attribute.
	 */
	public void BtnSignInOnClick(View view) throws JSONException,
			UnsupportedEncodingException {
		SignIn();
	}

	private void SignIn() throws JSONException, UnsupportedEncodingException {

		// Both fields must be non-empty before any network work; otherwise only a toast is shown.
		if (txtUserName.getText().length() > 0
				&& txtpassword.getText().length() > 0) {
			if (cd.isConnectingToInternet()) {
				new AsyncTask<Void, Void, String>() {

					@Override
					public void onPreExecute() {
						ShowProgressBar();
					}

					@Override
					protected String doInBackground(Void... params) {

						return Login(txtUserName.getText().toString(),
								txtpassword.getText().toString());

					}

					@Override
					public void onPostExecute(String result) {
						
						// Login returns null on any failure; the dialog is then hidden with no
						// message to the user.
						if (result != null) {
							try {
								ParseJson(result);
							} catch (JSONException e) {
								e.printStackTrace();
								HideProgressBar();
							}
						} else
							HideProgressBar();
					}

				}.execute();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Please connect to working Internet connection",
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast.makeText(this, "Please enter email and password",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void ParseJson(String result) throws JSONException {
		JSONObject jsonObj;

		jsonObj = Common.GetParseJson(result);

		// Only the exact status string "success" counts; any other value takes the else branch and
		// shows the server's message.
		if (jsonObj.get("status").equals("success")) {
			
			Object token = jsonObj.get("token");
			jsonObj.get("message");

			/* Store token to common class for future use */
			Common.userToken = token.toString();
			
			SharedPreferences.Editor edit = perfer.edit();

			edit.putString("username", txtUserName.getText().toString());
			// Only the username is kept on disk; the password is dropped, so the next prefill
			// leaves that field empty.
			edit.remove("password");
			edit.putString("token", token.toString());

			edit.commit();

			// Configure Google Cloud Messaging
			new GCMRegistration(MainActivity.this);

			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {

					return getTechSignature();

				}

				@Override
				public void onPostExecute(String result) {
					// Hidden before navigating, whichever branch follows.
					HideProgressBar();

					if (result != null) {
						try {
							JSONObject signatureObj = Common.GetParseJson(result);

							Intent cate;
							// Compares as text, so both a JSON boolean true and the string "true"
							// send the user to TechSignatureActivity; anything else opens the
							// category page in WebActivity.
							if (!signatureObj.get("isSignatureRequired").toString()
									.equals("true")) {
								
								cate = new Intent(MainActivity.this,
										WebActivity.class);
								cate.putExtra("itemUrl", Common.Url + "MCategories.aspx?token=" + Common.userToken);

							} else {
								cate = new Intent(MainActivity.this,
										TechSignatureActivity.class);
							}
							startActivity(cate);

						} catch (JSONException e) {
							// A malformed reply leaves the user on this screen with the dialog
							// already hidden.
							e.printStackTrace();
						}

					} else {
						
						// A failed signature lookup is treated as no signature required.
						Intent cate = new Intent(MainActivity.this,
								WebActivity.class);
						cate.putExtra("itemUrl", Common.Url + "MCategories.aspx?token=" + Common.userToken);
						startActivity(cate);
							
					}

				}

			}.execute();
		} else {

			HideProgressBar();
			// A missing message key is ignored, so the dialog closes silently.
			try {
				Toast.makeText(this, jsonObj.get("message").toString(),
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
			}
		}
	}

	public String Login(String email, String password) {

		InputStream is = null;
		String result = null;

		try {

			String urlString = Common.Url + "mservice.aspx?" + "un="
					+ URLEncoder.encode(email, "utf-8") + "&pd="
					+ URLEncoder.encode(password, "utf-8");

			URL url = new URL(urlString);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 10 s connect and read limits; hitting either throws and makes the method return
			// null.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(10000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			is = conn.getInputStream();
			result = Common.convertStreamToString(is);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including timeouts and error status codes that make getInputStream
			// throw, returns null; SignIn treats null as a failed sign-in.
			return null;
		}

		return result;
	}
	

	public String getTechSignature() {

		InputStream is = null;
		String result = null;

		try {

			// Uses the token stored by ParseJson, so this must run after that assignment.
			String urlString = Common.Url + "mGetTechSignature.aspx?"
					+ "&token=" + Common.userToken;
			URL url = new URL(urlString);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(10000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			is = conn.getInputStream();
			result = Common.convertStreamToString(is);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			// A null here makes ParseJson open WebActivity as if no signature were needed.
			return null;
		}

		return result;
	}


}

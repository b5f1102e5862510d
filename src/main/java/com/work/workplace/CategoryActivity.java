/*
 * Shows the signed-in user's categories as a sectioned list and opens a tapped entry in
 * WebActivity. onCreate wires the sign-out button and starts GetCategory. Its background request
 * returns raw JSON, which BindCategory turns into section and entry rows in items on the UI
 * thread. onResume keeps isGPSEnabled current, and onItemClick only opens an entry while it is
 * true. Both sign-out paths blank the stored token, return to MainActivity and finish this screen.
 */
package com.work.workplace;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.work.workplace.adapter.EntryAdapter;
import com.work.workplace.adapter.EntryItem;
import com.work.workplace.adapter.Item;
import com.work.workplace.adapter.SectionItem;
import com.work.workplace.entity.CategoryEnt;
import com.work.workplace.utility.Common;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CategoryActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	ListView categoryListView;
	ArrayList<CategoryEnt> categoryEntList;
	/**
	 * Rows in list order, section headers included, so a click position indexes straight into this
	 * list.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	Menu cmenu;
	Button signout;
	boolean isGPSEnabled;
	/**
	 * Set once the GPS prompt is shown; nothing in this class resets it, so the prompt appears at
	 * most once per activity instance even though GPS is rechecked on every resume.
	 */
	boolean isDialogVisible = false;

	public Typeface tfs;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);

		tfs = Typeface.createFromAsset(getAssets(), "font/Calibri.ttf");

		getSupportActionBar().setTitle("Categories");

		categoryListView = (ListView) findViewById(R.id.categorylistview);
		signout = (Button) findViewById(R.id.signout);
		signout.setTypeface(tfs);

		signout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences perfer = getSharedPreferences("LoginInfo", MODE_PRIVATE);
				SharedPreferences.Editor edit = perfer.edit();

				// Blanks the token rather than removing the key; readers that default to "" see
				// the same value either way.
				edit.putString("token", "");

				edit.commit();
				Toast.makeText(CategoryActivity.this, "Logout", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(CategoryActivity.this,MainActivity.class);
				startActivity(intent);
				// Finishing keeps Back from returning to the category list after sign-out.
				finish();
				
			}
		});

		// Called after categoryListView is found, because BindCategory later sets the adapter on
		// it.
		GetCategory();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Check the GPS status
		isGPSEnabled = checkGPSConnectivity();
		// isGPSEnabled is refreshed on every resume, so returning from location settings with GPS
		// on re-enables item clicks without another prompt.
		if (!isGPSEnabled && !isDialogVisible) {
			new AlertDialog.Builder(this)
					.setTitle("GPS is not enabled")
					.setCancelable(false)
					.setMessage("Please turn on your location services")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Rechecks when Ok is pressed, so settings only open if GPS is
									// still off at that moment.
									isGPSEnabled = checkGPSConnectivity();
									if (!isGPSEnabled) {
										startActivity(new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS));
									}
								}
							}).show();
			isDialogVisible = true;
		}
	}

	
	private boolean checkGPSConnectivity() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network-based location being on still yields false.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		cmenu = menu;
		getMenuInflater().inflate(R.menu.logout, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventConsumed = false;
		// Matches by the item's order value from R.menu.logout, not its id; order 1 does the same
		// sign-out as the button.
		switch (item.getOrder()) {
		case 1:
			SharedPreferences perfer = getSharedPreferences("LoginInfo", MODE_PRIVATE);
			SharedPreferences.Editor edit = perfer.edit();

			edit.putString("token", "");

			edit.commit();
			
			Toast.makeText(CategoryActivity.this, "Logout", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(CategoryActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
			eventConsumed = true;
			break;
		default:
			eventConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return eventConsumed;
	}

	private void BindCategory(String response) throws JSONException {

		JSONObject jsonObj = Common.GetParseJson(response);

		// The category value is turned back into text and parsed again, so it may be a nested
		// object or a JSON string holding one; either way it must contain group and menu arrays.
		Object category = jsonObj.get("category");

		jsonObj = Common.GetParseJson(category.toString());

		JSONArray group = jsonObj.getJSONArray("group");
		JSONArray menu = jsonObj.getJSONArray("menu");

		items.add(new SectionItem("General"));
		for (int i = 0; i < group.length(); i++) {
			// Each array element is read as a string and reparsed, so elements may be objects or
			// strings of JSON.
			jsonObj = Common.GetParseJson(group.getString(i));

			items.add(new EntryItem(jsonObj.getString("name"), jsonObj
					.getString("badge"), "https://" + jsonObj.getString("url")));
		}
		items.add(new SectionItem("Status"));
		for (int i = 0; i < menu.length(); i++) {
			jsonObj = Common.GetParseJson(menu.getString(i));

			items.add(new EntryItem(jsonObj.getString("name"), jsonObj
					.getString("badge"), jsonObj.getString("url")));
		}

		EntryAdapter adapter = new EntryAdapter(this, items);
		categoryListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// The click listener is attached only once rows exist.
		categoryListView.setOnItemClickListener(this);
	}

	public void GetCategory() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Stays null if the request throws or the response has no body; onPostExecute then
				// hands that null to BindCategory.
				String result = null;
				try {

					String urlString = Common.Url + "mmenu.aspx?token="
							+ Common.userToken;

					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(urlString);
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						result = Common.convertStreamToString(instream);
						instream.close();
					}
					httpclient.getConnectionManager().shutdown();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void onPostExecute(String result) {
				try {
					// Runs on the UI thread, which BindCategory needs for setting the adapter on
					// the list view.
					BindCategory(result);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CategoryActivity.this, "Categories could not be loaded",
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Clicks are ignored while GPS is off, as last checked by onResume or the dialog's Ok
		// button.
		if (isGPSEnabled) {
			Intent intent = new Intent(this,WebActivity.class);
			intent.putExtra("itemUrl",((EntryItem)items.get(position)).url);
			startActivity(intent);
			// Finishing removes this screen, so Back from WebActivity does not come back to the
			// list.
			finish();
		}
	}
}

/*
 * Drives CategoryActivity against the test web service. Each open signs in over HTTP, saves the
 * token under LoginInfo and sets the GPS provider on or off, and only then starts the activity.
 * The tests read rows back as text, tap them through the ListView, and check the started intents,
 * the location dialog and both sign-out paths; the last test tries CategoryAdapter on its own.
 */
package com.work.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.work.workplace.adapter.CategoryAdapter;
import com.work.workplace.entity.CategoryEnt;
import com.work.workplace.utility.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CategoryTest extends AppTest {

	/**
	 * The token goes into LoginInfo and the GPS state is set before setup, because the activity is
	 * only created on the last line.
	 */
	CategoryActivity open(boolean gps) throws Exception {
		signInToken();
		RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit()
				.putString("token", Common.userToken).commit();
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		return Robolectric.buildActivity(CategoryActivity.class).setup().get();
	}

	/**
	 * Flattens a row to text: a TextView gives its own text, and a ViewGroup gives its children's
	 * texts joined by spaces, for example Work Orders 3 for an entry with badge 3. Any other view
	 * fails the ViewGroup cast.
	 */
	static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String text = "";
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			text += " " + text(((ViewGroup) view).getChildAt(i));
		return text.trim();
	}

	/** Waits for the six rows of the stand-in's categories. */
	static ListView loaded(CategoryActivity screen) throws InterruptedException {
		ListView list = screen.categoryListView;
		waitFor(() -> list.getChildCount() == 6);
		return list;
	}

	static Intent tap(CategoryActivity screen, int position) {
		ListView list = screen.categoryListView;
		// The position doubles as the row id; the returned intent is null when the tap started
		// nothing.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void listShowsBothSectionsAndOpensTappedEntries() throws Exception {
		CategoryActivity screen = open(true);
		ListView list = loaded(screen);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i)));
		// Two headings, General and Status, each followed by its entries with the badge after the
		// title.
		assertEquals(Arrays.asList("General", "Work Orders 3", "Schedule 1", "Status", "Open 2", "Closed 0"), rows);
		assertFalse(list.getAdapter().isEnabled(3));

		// Row 2 is Schedule; its url arrives as the itemUrl extra of the started page.
		assertEquals("https://app.example/mobile/schedule.aspx", tap(screen, 2).getStringExtra("itemUrl"));
		assertTrue(screen.isFinishing());
		// Row 5, Closed, opens WebActivity with its own url, here an http one.
		Intent page = tap(screen, 5);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://app.example/mobile/status.aspx?s=closed", page.getStringExtra("itemUrl"));
	}

	@Test
	public void theScreenShowsWhileTheListLoads() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		// Holds the request until the screen is up, then sends it on to the stand-in
		serve(exchange -> {
			try {
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Redirects to the same path and query on the test web service, so the app's request
			// ends there once it is released.
			exchange.getResponseHeaders().add("Location", web.url + exchange.getRequestURI().toString().substring(1));
			exchange.sendResponseHeaders(302, -1);
		});
		CategoryActivity screen = open(true);
		// No adapter yet proves that setup finished before the list's answer came back.
		assertNull(screen.categoryListView.getAdapter());
		answer.countDown();
		loaded(screen);
	}

	@Test
	public void withGpsOffATapAsksForLocationServices() throws Exception {
		CategoryActivity screen = open(false);
		// open(false) turned GPS off, so setup already shows the location dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Please turn on your location services", shadowOf(dialog).getMessage());
		loaded(screen);
		// With GPS off, a tap starts nothing, even on an entry row.
		assertNull(tap(screen, 1));

		// idle runs the click's posted work on the main looper before the started intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void signOutAndLogoutClearTheToken() throws Exception {
		CategoryActivity screen = open(true);
		screen.signout.performClick();
		assertSignedOut(screen);

		screen = open(true);
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(screen, screen.signout).getMenu();
		screen.onCreateOptionsMenu(menu);
		assertEquals("Logout", menu.getItem(0).getTitle());
		screen.onOptionsItemSelected(menu.getItem(0));
		assertSignedOut(screen);
	}

	static void assertSignedOut(CategoryActivity screen) {
		// Signing out stores an empty token rather than removing the key; a removed key would read
		// as null here.
		assertEquals("", screen.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("token", null));
		assertEquals(MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void categoryAdapterShowsNamesAndPhones() {
		// Only the name and phone are set; the item layout must show them in that order.
		CategoryEnt category = new CategoryEnt();
		category.setName("Depot");
		category.setContactPhoneNo("555-0100");
		CategoryAdapter adapter = new CategoryAdapter(RuntimeEnvironment.getApplication(),
				R.layout.category_activity_item, new ArrayList<>(Arrays.asList(category)));
		assertEquals("Depot 555-0100", text(adapter.getView(0, null, null)));
	}
}

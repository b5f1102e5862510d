/*
 * Base for the Robolectric tests. Before each test it starts a WebService on a free port, points
 * Common.Url at it and clears the token; afterwards it stops that service and any extra server
 * made by serve. Subclasses use waitFor to pump the main looper while the app's background
 * requests run, and signIn or signInToken to reach a signed-in state either through the screen or
 * straight over HTTP.
 */
package com.work.workplace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.work.workplace.utility.Common;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/** Each test runs the app against its own stand-in of the web service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	WebService web;
	HttpServer other;

	@Before
	public void startWebService() throws Exception {
		web = new WebService();
		Common.Url = web.url;
		// Common.userToken is static and outlives a test, so it is cleared here to keep one test's
		// sign-in from reaching the next.
		Common.userToken = "";
	}

	@After
	public void stopWebService() {
		web.stop();
		// other is set only when a test has called serve.
		if (other != null)
			other.stop(0);
	}

	/** Points the app at a server of the test's own, for answers that the stand-in never gives. */
	void serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, which is read back through getAddress below.
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", handler);
		other.start();
		Common.Url = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
	}

	/** Runs the main looper until done holds: the app's AsyncTasks work on threads of their own. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms, so about 10 seconds before the assertion fails the test.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the sign-in screen, types the credentials and taps Sign In. */
	static MainActivity signIn(String user, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.txtUserName.setText(user);
		main.txtpassword.setText(password);
		main.btn_login.performClick();
		return main;
	}

	/** Signs in as the web service's technician without the screen, as CategoryActivity needs. */
	void signInToken() throws Exception {
		// Takes the token field from mservice.aspx's JSON answer for user tech with password
		// secret, so the test web service must list that user.
		Common.userToken = Common.GetParseJson(
				Common.postData(web.url + "mservice.aspx?un=tech&pd=secret")).getString("token");
	}
}

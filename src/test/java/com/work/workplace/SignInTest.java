/*
 * Checks MainActivity's sign-in against the test web service. A good sign-in saves the token but
 * not the password, registers the device and moves on to the technician's signature. Empty fields,
 * a wrong password, a body that is not JSON and a missing network each stop it, with a message or
 * a closed progress dialog.
 */
package com.work.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.work.workplace.utility.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

	@Test
	public void signInRegistersTheDeviceAndAsksForTheSignature() throws Exception {
		MainActivity main = signIn("tech", "secret");
		// The next screen and the device registration both come from background work, so the wait
		// covers both.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null && web.devices.size() == 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		// TechSignatureActivity comes next because this technician has no signature on file yet.
		assertEquals(TechSignatureActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences saved = main.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		assertFalse(saved.contains("password"));
		assertFalse(Common.userToken.isEmpty());
		assertEquals(Common.userToken, saved.getString("token", ""));
		// A registration is stored as the user name, a space and the device id.
		assertEquals("tech", web.devices.get(0).split(" ")[0]);

		// The next sign-in shows the saved user name and sends the saved registration id again
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("tech", again.txtUserName.getText().toString());
		again.txtpassword.setText("secret");
		again.btn_login.performClick();
		waitFor(() -> web.devices.size() == 2);
		// Equal strings show that the saved registration id was sent again; asking
		// GoogleCloudMessaging here would give a new id on each call.
		assertEquals(web.devices.get(0), web.devices.get(1));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreTold() throws Exception {
		// The empty-fields toast shows at once, with no wait.
		MainActivity main = signIn("tech", "");
		assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
		main.txtpassword.setText("wrong");
		main.btn_login.performClick();
		waitFor(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
		// A failed sign-in leaves no token saved.
		assertEquals("", main.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("token", ""));
	}

	@Test
	public void anAnswerThatIsNoJsonEndsTheProgress() throws Exception {
		// A 200 answer with no body, so JSON parsing fails.
		serve(exchange -> exchange.sendResponseHeaders(200, -1));
		MainActivity main = signIn("tech", "secret");
		// The progress dialog must close even though parsing failed.
		waitFor(() -> !main.progressServiceDialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void noNetworkIsToldOnStartAndOnSignIn() {
		// No active network makes ConnectionDetector report offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One toast was already shown on start; the tap adds the second.
		assertEquals(1, ShadowToast.shownToastCount());
		main.txtUserName.setText("tech");
		main.txtpassword.setText("secret");
		main.btn_login.performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Please connect to working Internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

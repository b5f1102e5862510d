/*
 * Checks each upload path end to end: the technician's own signature, manager and support
 * signatures for work orders, and a camera picture for a work order, each saved as a PNG and
 * posted. It also checks that a failed upload can be retried from its dialog. Drawing uses real
 * touch events on SignatureView, and every check reads back the test web service's record of the
 * latest upload.
 */
package com.work.workplace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.work.workplace.utility.Common;
import com.work.workplace.utility.SignatureView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class UploadTest extends AppTest {

	/** Signs with a finger on the screen's drawing area and taps Save. */
	static void signAndSave(SignatureView signature) {
		// One stroke from (20,20) to (150,90): down starts the path, and move and up each draw to
		// the same point. The save button is then taken as the second child of the drawing area's
		// parent, so the layout must keep that order.
		signature.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		signature.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 150, 90, 0));
		signature.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 150, 90, 0));
		((ViewGroup) signature.getParent()).getChildAt(1).performClick();
	}

	/** Waits for the screen to close after "Image Uploaded"; returns the upload, checked to be a PNG. */
	Map<String, String> uploaded(Activity screen) throws Exception {
		// The screen closes once the upload has gone through in the background.
		waitFor(screen::isFinishing);
		assertEquals("Image Uploaded", ShadowToast.getTextOfLatestToast());
		Map<String, String> upload = web.uploads.get(web.uploads.size() - 1);
		byte[] png = Files.readAllBytes(Paths.get(upload.get("file")));
		// A PNG file opens with the byte 0x89 followed by the letters PNG.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		return upload;
	}

	@Test
	public void technicianSignatureIsPutOnFile() throws Exception {
		signInToken();
		TechSignatureActivity screen = Robolectric.buildActivity(TechSignatureActivity.class).setup().get();
		signAndSave(screen.signatureView);
		Map<String, String> upload = uploaded(screen);
		// isTechSignature 1 marks the technician's own signature; user comes from the token that
		// signInToken set.
		assertEquals("1", upload.get("isTechSignature"));
		assertEquals("tech", upload.get("user"));

		// With that signature on file, sign-in skips the signature screen and goes straight to the
		// categories page.
		MainActivity main = signIn("tech", "secret");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(web.url + "MCategories.aspx?token=" + Common.userToken, next.getStringExtra("itemUrl"));
	}

	@Test
	public void workOrderSignaturesArriveWithTheirFlag() throws Exception {
		signInToken();
		// Each row holds a work order id, a signature extra, and the flag the upload must carry.
		String[][] orders = { { "101", "manager", "isManager" }, { "102", "support", "isSupport" } };
		for (String[] order : orders) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class)
					.putExtra("woid", order[0]).putExtra("signature", order[1]);
			SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
			signAndSave(screen.signatureView);
			Map<String, String> upload = uploaded(screen);
			assertEquals(order[0], upload.get("woid"));
			assertEquals("1", upload.get(order[2]));
			assertEquals("tech", upload.get("user"));
		}
	}

	@Test
	public void cameraPictureArrivesForItsWorkOrder() throws Exception {
		// There is no sign-in here, so Common.userToken is still the empty string AppTest set.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class).putExtra("woid", "103");
		QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		// Hands the result back as the camera app would, with a 64 by 64 blue bitmap as the data
		// extra.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		Map<String, String> upload = uploaded(screen);
		assertEquals("103", upload.get("woid"));
		// A camera picture carries neither signature flag.
		assertNull(upload.get("isManager"));
		assertNull(upload.get("isSupport"));
	}

	@Test
	public void failedUploadOffersRetry() throws Exception {
		signInToken();
		// A stopped WebService leaves a url that nothing listens on, so the upload's connection
		// fails.
		WebService down = new WebService();
		down.stop();
		Common.Url = down.url;
		TechSignatureActivity screen = Robolectric.buildActivity(TechSignatureActivity.class).setup().get();
		signAndSave(screen.signatureView);
		waitFor(() -> "Image Uploading Failed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Nothing reached the running web service.
		assertEquals(0, web.uploads.size());

		// Pointing back at the live service before Retry lets the second attempt succeed.
		Common.Url = web.url;
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("1", uploaded(screen).get("isTechSignature"));
	}
}

/*
 * Starts the camera app once, when the screen is first created. On a good result it saves the
 * returned picture as a PNG named from the woid extra and posts it through Common.postFile; a
 * cancelled or failed capture just closes the screen.
 */
package com.work.workplace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;

import com.work.workplace.utility.Common;
import com.work.workplace.utility.SignatureView;

import java.io.IOException;

/**
 * Takes a picture of a work order's QR code label (extra woid) with the camera app and uploads
 * it.
 */
public class QRCodeActivity extends ActionBarActivity {
	static final int CAMERA_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation: after a rotation or restore, savedInstanceState is non-null and
		// the capture is already under way, so a second request would open a second camera.
		if (savedInstanceState == null)
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
					CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		// The camera app hands back a thumbnail of the picture
		Bitmap picture = (Bitmap) data.getExtras().get("data");
		String woid = getIntent().getStringExtra("woid");
		try {
			// The name passed on is qr_ plus the work order id, for example qr_103, to which
			// savePng adds the date, the time and .png; an IOException is only printed.
			Common.postFile(this, SignatureView.savePng(this, picture, "qr_" + woid), woid);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

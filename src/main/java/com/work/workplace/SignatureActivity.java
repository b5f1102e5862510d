/*
 * Holds a SignatureView from the signature_activity layout. Saving writes the drawing as a PNG
 * named from the signature kind and the work order id, for example manager_101, and posts it with
 * both through Common.postFile.
 */
package com.work.workplace;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.work.workplace.utility.Common;
import com.work.workplace.utility.SignatureView;

import java.io.IOException;

/**
 * A work order's signature: extras woid, and signature ("manager" or "support").
 */
public class SignatureActivity extends ActionBarActivity {
	SignatureView signatureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_activity);
		signatureView = (SignatureView) findViewById(R.id.signatureview);
	}

	/**
	 * TechSignatureActivity overrides this to send a technician signature that has no work order.
	 */
	public void BtnSaveOnClick(View view) throws IOException {
		String woid = getIntent().getStringExtra("woid");
		String signature = getIntent().getStringExtra("signature");
		Common.postFile(this, signatureView.save(signature + "_" + woid), woid,
				signature);
	}
}

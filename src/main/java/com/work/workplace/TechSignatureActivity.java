/*
 * Reuses SignatureActivity's screen, but its save posts the drawing under the name tech with an
 * empty work order id.
 */
package com.work.workplace;

import android.view.View;

import com.work.workplace.utility.Common;

import java.io.IOException;

/**
 * The technician's own signature, which the web service keeps on file.
 */
public class TechSignatureActivity extends SignatureActivity {

	@Override
	public void BtnSaveOnClick(View view) throws IOException {
		// Any signature but "", "manager" and "support" is a technician signature
		Common.postFile(this, signatureView.save("tech"), "", "tech");
	}
}

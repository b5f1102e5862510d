/*
 * Shows the page named by the itemUrl extra in a WebView that fills the screen. If a token extra
 * is present, it first becomes the shared Common.userToken.
 */
package com.work.workplace;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.work.workplace.utility.Common;

public class WebActivity extends ActionBarActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Started from a notification: the token comes with the page
		if (getIntent().hasExtra("token"))
			Common.userToken = getIntent().getStringExtra("token");

		// Made in code, with no layout; PushTest reads this field to check the loaded URL.
		webView = new WebView(this);
		// Links open in this WebView, not in a browser
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("itemUrl"));
	}
}

/*
 * Shows, as its whole content, a WebView that loads the URL from the EXTRA_URL intent extra; links
 * open inside that view because a plain WebViewClient is set.
 */
package com.bravavio.vrinorandroid.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VLWebViewActivity extends Activity {

	public static final String EXTRA_URL = "com.bravavio.EXTRA_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}

/*
 * Shows one server page full-screen in a WebView, titled from the intent's "title" extra.
 */
package com.sellalor.netcall;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The server's page (extra "page") under the title (extra "title").
 */
public class DescWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		setTitle(getIntent().getStringExtra("title"));
		// Trailing slashes are stripped from the server base so a page path that starts with "/"
		// does not double it; for example, a base ending in "//" plus "/x" gives one slash.
		webView.loadUrl(getString(R.string.app_network_server_port).trim().replaceAll("/+$", "") + getIntent().getStringExtra("page"));
	}
}

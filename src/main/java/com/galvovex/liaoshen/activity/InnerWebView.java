/*
 * Opens the address passed as the "URL" string extra in an in-app WebView with JavaScript on, and
 * keeps every followed link inside that same WebView. The title bar's progress view is shown only
 * for that first load and is hidden when a page finishes.
 */
package com.galvovex.liaoshen.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;

/**
 * Shows the page given as extra "URL" inside the app.
 */
public class InnerWebView extends BaseActivity {
	private final String TAG = "InnerWebView";
	private WebView webView = null;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inner_webview, R.layout.title_back_progress);
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		initTitleView("");

		// getStringExtra gives null when the extra is missing, so the check before loading handles
		// both null and "".
		url = getIntent().getStringExtra("URL");
		Log.i(TAG, "URL===" + url);
		webView = (WebView) findViewById(R.id.inner_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of handing the link to another app.
				view.loadUrl(newUrl);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String finishedUrl) {
				// Nothing shows the progress view again for later links, so after the first page
				// it stays hidden.
				titleProgressView.setVisibility(View.GONE);
			}
		});
		if (url != null && !url.equals("")) {
			titleProgressView.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		}
	}
}

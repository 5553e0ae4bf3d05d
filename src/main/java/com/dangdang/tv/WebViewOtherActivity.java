/*
 * Displays a web page whose title and address arrive as intent extras under the TITLE and URL
 * keys. A missing or blank address ends the activity with a toast before any layout is set.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.StringUtil;

/**
 * 按传入的标题和地址显示一个网页
 */
public class WebViewOtherActivity extends NavigationActivity {

	public static final String TITLE = "title";
	public static final String URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = null;
		String url = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString(TITLE);
			url = bundle.getString(URL);
		}
		// This covers both an intent with no extras and a url extra of only spaces. Returning here
		// skips every view lookup below.
		if (StringUtil.isBlank(url)) {
			DialogUtil.showToastMsg(this, "缺少网页地址");
			finish();
			return;
		}

		setContentView(R.layout.webviewshow);
		((TextView) findViewById(R.id.text)).setText(title);
		WebView webView = (WebView) findViewById(R.id.webView);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		webView.requestFocus();
	}
}

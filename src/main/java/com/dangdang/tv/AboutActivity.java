/*
 * Shows the about screen: the about text resource, then a new line, "版本：" and the client version
 * constant.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.widget.TextView;

import com.dangdang.tv.config.DangDangSetting;

/**
 * 关于
 */
public class AboutActivity extends NavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.text)).setText(getString(R.string.about) + "\n版本："
				+ DangDangSetting.CLIENT_VERSION);
	}
}

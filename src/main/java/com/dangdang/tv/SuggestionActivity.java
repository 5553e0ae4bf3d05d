/*
 * Collects a feedback text, a mobile number and a feedback category, then sends them through an
 * AddFeedbackOperate request. onCreate binds the views and routes clicks on the type and submit
 * buttons to onClick. The type dialog stores the chosen code in currentType, which submit later
 * reads. submit rejects blank content; otherwise it prefixes the text with device and client
 * details, URL-encodes it, and closes the screen once the response check passes.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.AddFeedbackOperate;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.EditTextHelpUtil;
import com.dangdang.tv.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见和建议
 */
public class SuggestionActivity extends NavigationActivity implements
		View.OnClickListener {

	private EditText content, mobile;
	private Button type, submit;

	/**
	 * CONTENTS and TYPES are parallel arrays: the dialog index picks both the label and the code,
	 * so they must keep the same length and order.
	 */
	private String[] CONTENTS = new String[] { "配送服务", "意见与建议", "故障报错", "其他" };
	private String[] TYPES = new String[] { "0", "1", "2", "3" };
	/**
	 * Matches the first entry, so feedback sent without ever opening the type dialog goes out with
	 * code "0".
	 */
	private String currentType = "0";

	private AddFeedbackOperate addFeedbackOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion);
		content = (EditText) findViewById(R.id.content);
		mobile = (EditText) findViewById(R.id.mobile);
		type = (Button) findViewById(R.id.type);
		submit = (Button) findViewById(R.id.submit);
		type.setOnClickListener(this);
		submit.setOnClickListener(this);

		content.setOnKeyListener(new EditTextHelpUtil(this));
		mobile.setOnKeyListener(new EditTextHelpUtil(this));
		type.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type:
			showTypeDialog();
			break;
		case R.id.submit:
			submit();
			break;
		}

	}

	private void showTypeDialog() {
		DialogUtil.showListViewDialog(this, null, CONTENTS,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same index reads both arrays, so picking "故障报错" (index 2) sends
						// feedback_type "2" and shows that label on the button.
						currentType = TYPES[which];
						type.setText(CONTENTS[which]);
					}
				});
	}

	private void submit() {
		String content_str = content.getText().toString();
		String mobile_str = mobile.getText().toString();
		if (StringUtil.isBlank(content_str)) {
			DialogUtil.showToastMsg(this, "反馈内容未填写");
			content.setText("");
		} else {
			// The progress dialog opened here is closed first thing in the callback, whatever the
			// response.
			showWaitingProgressDialog();
			// The content sent has the form smarttv_<model>_<release>_dangdangV<version>_<text>;
			// the user text is not escaped, so it may contain further underscores.
			StringBuilder sb = new StringBuilder();
			sb.append("smarttv").append("_");
			sb.append(Build.MODEL).append("_");
			sb.append(Build.VERSION.RELEASE).append("_");
			sb.append("dangdangV").append(DangDangSetting.CLIENT_VERSION).append(
					"_");
			sb.append(content_str);
			// URLEncoder.encode转义
			content_str = sb.toString();
			try {
				// UTF-8 is always available in Java, so the catch is not reached in practice; if
				// it were, the unencoded text would be sent.
				content_str = URLEncoder.encode(content_str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("feedback_type", currentType);
			params.put("mobile", mobile_str);
			params.put("content", content_str);
			addFeedbackOperate = new AddFeedbackOperate();
			addFeedbackOperate.asyncRequest(params,
					new BaseOperate.AsyncRequestCallBack() {

						@Override
						public void callBack() {
							closeCurrentProgressDialog();
							// finish runs only when the check passes; otherwise the screen stays
							// open with the typed text.
							if (addFeedbackOperate
									.checkResponseAndShowMsg(SuggestionActivity.this)) {
								DialogUtil.showToastMsg(SuggestionActivity.this,
										"反馈已经提交成功");
								finish();
							}

						}

					}, false);

		}
	}
}

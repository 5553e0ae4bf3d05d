/*
 * Runs the first step of sign-up: it collects a phone number and password, submits them, and on
 * success opens the SMS verification screen with request code 100. When that screen returns
 * `RESULT_OK`, this screen passes the typed credentials back to its own caller and closes. Any
 * other result closes it without a result. Two help buttons open `WebViewOtherActivity` with a
 * title and a URL taken from string resources.
 */
package com.dangdang.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.UserReg1Operate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.EditTextHelpUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends NavigationActivity implements View.OnClickListener {

    private UserReg1Operate userReg1Operate;

    private EditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.helpCenterTrade).setOnClickListener(this);
        findViewById(R.id.helpCenterCommunity).setOnClickListener(this);

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        username.setOnKeyListener(new EditTextHelpUtil(this));
        password.setOnKeyListener(new EditTextHelpUtil(this));
        username.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.helpCenterTrade:
                // `bundle` is declared in this case and reused by the next case, because all cases
                // of a switch share one scope; the later case only reassigns it.
                Bundle bundle = new Bundle();
                bundle.putString(WebViewOtherActivity.TITLE, "当当网交易条款");
                bundle.putString(WebViewOtherActivity.URL, getResources().getString(R.string.url_trade));
                startOtherActivity(WebViewOtherActivity.class, bundle, false);
                break;
            case R.id.helpCenterCommunity:
                bundle = new Bundle();
                bundle.putString(WebViewOtherActivity.TITLE, "当当网社区条款");
                bundle.putString(WebViewOtherActivity.URL, getResources().getString(R.string.url_community));
                startOtherActivity(WebViewOtherActivity.class, bundle, false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On successful verification, hand the credentials back to the caller
        if (resultCode != RESULT_OK) {
            // Any result other than `RESULT_OK`, including backing out of verification, closes
            // this screen without setting a result.
            finish();
        } else {
            Intent intent = new Intent();
            // Credentials are read from the fields at return time, under the keys "username" and
            // "password", not the "mobile" key used for the verify screen.
            intent.putExtra("username", username.getText().toString());
            intent.putExtra("password", password.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }



    private void submit() {
        // The fields are checked in order, so only the first blank one is reported.
        if (StringUtil.isBlank(username.getText().toString())) {
            DialogUtil.showToastMsg(this, "手机号未填写");
        } else if (StringUtil.isBlank(password.getText().toString())) {
            DialogUtil.showToastMsg(this, "登录密码未填写");
        } else {
            showProgressDialog("数据提交中...");
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", username.getText().toString());
            params.put("password", password.getText().toString());
            // "contract" is always sent as "1"; the verify screen's resend sends the same value.
            params.put("contract", "1");
            userReg1Operate = new UserReg1Operate();
            userReg1Operate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
                @Override
                public void callBack() {
                    // The progress dialog closes before the response is checked, so it also closes
                    // on failure.
                    closeCurrentProgressDialog();
                    if (userReg1Operate.checkResponseAndShowMsg(RegisterActivity.this)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", username.getText().toString());
                        bundle.putString("password", password.getText().toString());
                        // The phone number and password travel to the verify screen, which needs
                        // them for the verify request and for resending the SMS.
                        startOtherActivity(RegisterVerifyActivity.class, bundle, 100);
                    }
                }
            }, false);
        }
    }



}

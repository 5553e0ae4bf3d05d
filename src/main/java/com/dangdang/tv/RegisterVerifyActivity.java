/*
 * Completes sign-up by submitting the SMS code for the phone number passed in by the registration
 * screen. The screen closes at once if either the phone or the password extra is blank. A
 * successful verify sets `RESULT_OK` and finishes, which the registration screen uses as its
 * signal to return the credentials. The retry button repeats the first-step request with the same
 * phone and password, then locks itself for a while.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.UserReg1Operate;
import com.dangdang.tv.operate.UserReg2Operate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.EditTextHelpUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterVerifyActivity extends NavigationActivity implements View.OnClickListener {
    /**
     * Both values come only from the launching intent and are reused for the verify request and
     * for each resend.
     */
    private String mobile, password;
    private EditText verify;
    private Button retry;
    private UserReg1Operate userReg1Operate;
    private UserReg2Operate userReg2Operate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            password = bundle.getString("password");
        }

        // The layout is set up only when both values are present; otherwise the screen closes
        // immediately after a toast.
        if (StringUtil.isBlank(mobile) || StringUtil.isBlank(password)) {
            DialogUtil.showToastMsg(this, "用户信息不正确");
            finish();
        } else {
            setContentView(R.layout.registerverify);

            verify = (EditText) findViewById(R.id.verify);
            retry = (Button) findViewById(R.id.retry);
            retry.setOnClickListener(this);
            findViewById(R.id.submit).setOnClickListener(this);
            verify.setOnKeyListener(new EditTextHelpUtil(this));
            verify.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // Only retry and submit have this listener, so any other id is treated as submit.
        if (v.getId() == R.id.retry) {
            retrySendSms();
        } else {
            if (StringUtil.isBlank(verify.getText().toString())) {
                DialogUtil.showToastMsg(this, "请输入激活码");
            } else {
                showProgressDialog(null);
                Map<String, String> parmas = new HashMap<String, String>();
                // The phone number goes under "mobile_verify" here, unlike the "mobile" key used
                // by the resend request.
                parmas.put("mobile_verify", mobile);
                parmas.put("verify", verify.getText().toString());
                parmas.put("registertype", "1");
                // "union_id" is always sent as an empty string.
                parmas.put("union_id", "");
                userReg2Operate = new UserReg2Operate();
                userReg2Operate.asyncRequest(parmas, new BaseOperate.AsyncRequestCallBack() {
                    @Override
                    public void callBack() {
                        closeCurrentProgressDialog();
                        if (userReg2Operate.checkResponseAndShowMsg(RegisterVerifyActivity.this)) {
                            // No data is attached; the caller builds the returned credentials from
                            // its own fields.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, false);
            }
        }
    }



    private void retrySendSms() {
        // The resend shows no progress dialog, so the button lock below is what stops repeated
        // taps.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("contract", "1");
        userReg1Operate = new UserReg1Operate();
        userReg1Operate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
            @Override
            public void callBack() {
                if (userReg1Operate.checkResponseAndShowMsg(RegisterVerifyActivity.this)) {
                    DialogUtil.showToastMsg(RegisterVerifyActivity.this, "验证码已发送");
                }
            }
        }, false);
        // Block the retry button for 15 seconds
        retry.setClickable(false);
        // The lock is set as soon as the request starts and is lifted after 1000 * 15 = 15000 ms,
        // whatever the response.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                retry.setClickable(true);
            }
        }, 1000 * 15);
    }



}

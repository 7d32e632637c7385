/*
 * Binds a phone number in two requests. Tapping get-verify with an 11-character number starts a
 * 60-second lockout and requests an SMS code, and the vToken from that reply is stored. The
 * confirm button then posts the number, the entered code and that vToken. Two text watchers keep
 * mMobileValid and mVerifyValid current and enable the button only when both hold. A successful
 * bind posts REFRESH_HOME_DATA, opens FirstConnectActivity and closes this screen.
 */
package com.solverex.ai.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.FirstConnectActivity;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.BindMobileGetSmsBean;
import com.solverex.ai.util.PrefUtil;

import org.simple.eventbus.EventBus;

/**
 * 绑定手机界面
 */
public class BindMobileActivity extends BaseTaskActivity implements View.OnClickListener {

    private EditText mMobileEt;
    private EditText mVerifyEt;
    private TextView mGetVerifyTv;
    private Button mSureBtn;
    private CountDownTimer mCountDownTimer;
    /**
     * Token from the latest successful SMS code request, sent back with the validation; it stays
     * null until such a request succeeds.
     */
    private String mVToken;
    /**
     * Both flags start false and change only when the text watchers run.
     */
    private boolean mMobileValid;
    private boolean mVerifyValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        initView();
    }

    private void initView() {
        setCommonTitleText(R.string.bind_mobile);
        mMobileEt = (EditText) findViewById(R.id.et_mobile);
        mVerifyEt = (EditText) findViewById(R.id.et_verify);
        mGetVerifyTv = (TextView) findViewById(R.id.tv_get_verify);
        mSureBtn = (Button) findViewById(R.id.btn_sure);
        mGetVerifyTv.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mMobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the length is checked: any 11-character text counts as a valid number, and
                // 10 or 12 characters do not.
                if (!editable.toString().isEmpty() && editable.toString().length() == 11) {
                    mMobileValid = true;
                } else {
                    mMobileValid = false;
                }
                setSureBtnEnable();
            }
        });
        mVerifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The code is likewise valid only at exactly 4 characters; 3 or 5 characters
                // disable the button.
                if (!editable.toString().isEmpty() && editable.toString().length() == 4) {
                    mVerifyValid = true;
                } else {
                    mVerifyValid = false;
                }
                setSureBtnEnable();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify://点击获取验证码
                if (mMobileValid) {
                    // The countdown starts before the request, so the link stays locked for 60
                    // seconds even if the code request fails.
                    startTimeCount();
                    requestAsync(2026, "User/BindMobile_GetSms", BindMobileGetSmsBean.class, "mobile", mMobileEt.getText().toString());
                } else {
                    showToast(R.string.please_input_valid_mobile);
                }
                break;
            case R.id.btn_sure://点击确定按钮
                if (!mMobileValid) {
                    showToast(R.string.please_input_valid_mobile);
                    return;
                }
                if (!mVerifyValid) {
                    showToast(R.string.please_input_valid_verify_code);
                    return;
                }
                showProgressDialog();
                // mVToken is sent as it stands now, so it is still null if no code request has
                // succeeded yet.
                requestAsync(2028, "User/BindMobile_Validate", "POST", BaseBean.class,
                        new String[]{"mobile", mMobileEt.getText().toString(), "vCode", mVerifyEt.getText().toString(), "vToken", mVToken});
                break;
        }
    }


    @Override
    public void onTaskResult(int taskId, Object data, BaseBean resultBean) {
        super.onTaskResult(taskId, data, resultBean);
        dismissProgressDialog();
        switch (taskId) {
            case 2026://获取验证码的结果
                if (resultBean.isStatusSuccess()) {
                    // Only a success stores a token; a failure leaves any earlier token in place.
                    mVToken = ((BindMobileGetSmsBean) resultBean).getData().getvToken();
                }
                break;
            case 2028:
                if (resultBean.isStatusSuccess()) {
                    //绑定成功后应该发送首页刷新的消息
                    EventBus.getDefault().post("REFRESH_HOME_DATA");
                    Intent firstConnectIntent = new Intent(mContext, FirstConnectActivity.class);
                    // The help URL read from preferences is passed on to the next screen as
                    // WEBVIEW_URL.
                    firstConnectIntent.putExtra("WEBVIEW_URL", PrefUtil.getString("KEY_BODY_FAT_HELP_URL", ""));
                    startActivity(firstConnectIntent);
                    finish();
                }
                break;
        }
    }

    private void setSureBtnEnable() {
        if (mMobileValid && mVerifyValid) {
            mSureBtn.setEnabled(true);
        } else {
            mSureBtn.setEnabled(false);
        }
    }

    private void startTimeCount() {
        // Runs for 60000 ms with 1000 ms ticks, and the label shows whole seconds left; for
        // example, 45500 ms remaining shows 45.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetVerifyTv.setText(millisUntilFinished / 1000 + "秒后重新发送");
            }

            @Override
            public void onFinish() {
                // Makes the link clickable again and clears the reference, so onDestroy has
                // nothing to cancel.
                mGetVerifyTv.setClickable(true);
                mGetVerifyTv.setText("发送验证码");
                mCountDownTimer = null;
            }
        };
        mCountDownTimer.start();
        // Clicks on the link are blocked until onFinish makes it clickable again.
        mGetVerifyTv.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would keep updating this finished screen.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}

/*
 * Lets the user edit their nickname and submit it to the server. onCreate reads the current name
 * from the NICKNAME extra, and initView prefills the field with it and wires the "complete"
 * action, the clear icon and a text watcher. The watcher caps the trimmed length at 32 units. The
 * complete action posts User/UpdateNickname as request 2008. onTaskResult matches that code and,
 * on success, broadcasts REFRESH_NICKNAME with the field's text, which PersonalInfoActivity's
 * receiver picks up, then closes.
 */
package com.solverex.ai.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.util.StringUtils;

/**
 * @description 修改昵称
 */
public class NicknameModifyActivity extends BaseTaskActivity implements View.OnClickListener {

    private EditText mNicknameEt;
    private ImageView mClearIv;
    /**
     * Starting name from the NICKNAME extra; it is only used to prefill the field, while the text
     * sent to the server comes from the field itself.
     */
    private String mNicknameStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_modify);
        mNicknameStr = getIntent().getStringExtra("NICKNAME");
        initView();
    }

    private void initView() {
        setCommonTitleText(R.string.nickname_modify);
        setOperationTextView(getString(R.string.complete), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tests the untrimmed text, so only a field with no characters at all is rejected
                // here.
                if (StringUtils.isEmpty(mNicknameEt.getText().toString())) {
                    showToast("昵称不能为空");
                } else {
                    showProgressDialog();
                    // The code 2008 is what onTaskResult switches on. The array holds the form
                    // field name followed by its value.
                    requestAsync(2008, "User/UpdateNickname", "POST", BaseBean.class
                            , new String[]{"nickname", mNicknameEt.getText().toString()});
                }
            }
        }, 0);
        mNicknameEt = (EditText) findViewById(R.id.et_nickname);
        mClearIv = (ImageView) findViewById(R.id.iv_clear);
        mClearIv.setOnClickListener(this);
        mNicknameEt.setText(mNicknameStr);
        mNicknameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Read before the cap check because the trimming below edits this text and then
                // places the cursor in it.
                Editable editable = mNicknameEt.getText();
                // Caps the trimmed text at 32 units as StringUtils.getByteLength counts them, not
                // at 32 characters.
                int len = StringUtils.getByteLength(mNicknameEt.getText().toString().trim());
                if (len > 32) {
                    // The new input ends at start + count. Its characters give way from the last
                    // one back, so the name already there keeps its end; the cursor follows.
                    int selEndIndex = start + count;
                    //新字符串
                    String newStr = editable.toString();
                    // For example, with start 5 and count 3, selEndIndex begins at 8 and the loop
                    // deletes indices 7, then 6, then 5, stopping earlier once the trimmed text
                    // measures 32 or less. It never goes below start, so only newly entered
                    // characters are removed.
                    while (StringUtils.getByteLength(newStr.trim()) > 32 && selEndIndex > start) {
                        newStr = newStr.substring(0, selEndIndex - 1) + newStr.substring(selEndIndex);
                        selEndIndex--;
                    }
                    // setText re-enters onTextChanged, so the nested call measures the already
                    // trimmed text.
                    mNicknameEt.setText(newStr);
                    // setText installs new text, so the Editable is fetched again before the
                    // cursor is placed on it.
                    editable = mNicknameEt.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        // Clamps the cursor so Selection.setSelection gets an index within the new
                        // text.
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text; this also runs after the
                // clear icon empties the field.
                mClearIv.setVisibility(StringUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            }
        });

        // Runs on the UI thread 200 ms later, after onCreate has returned, to bring up the
        // keyboard for the field.
        mNicknameEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Emptying the field triggers afterTextChanged, which hides the clear icon again.
                mNicknameEt.setText("");
                break;
        }
    }

    @Override
    public void onTaskResult(int requestCode, Object param, BaseBean returnValue) {
        super.onTaskResult(requestCode, param, returnValue);
        // The progress dialog from the complete action is dismissed for every result, whether the
        // request succeeded or not.
        dismissProgressDialog();

        switch (requestCode) {
            case 2008:
                if (returnValue.isStatusSuccess()) {
                    Intent intent = new Intent("REFRESH_NICKNAME");
                    // Sends the text in the field when the result arrives, which is also what the
                    // receiving screen displays.
                    intent.putExtra("NICKNAME", mNicknameEt.getText().toString());
                    sendBroadcast(intent);
                    finish();
                } else {
                    showToast(returnValue.getMsg());
                }
                break;
        }
    }


}

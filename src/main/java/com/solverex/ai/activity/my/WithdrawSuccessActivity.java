/*
 * Confirms that a withdrawal request was submitted and offers a single button back to the main
 * screen.
 */
package com.solverex.ai.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.MainActivity;
import com.solverex.ai.framework.BaseTaskActivity;

/**
 * @description 提交提现申请成功界面
 */
public class WithdrawSuccessActivity extends BaseTaskActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);
        initView();
    }

    private void initView() {
        setCommonTitleText(R.string.withdraw);
        findViewById(R.id.btn_go_home).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_go_home:
            Intent intent = new Intent(mContext, MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses a MainActivity already in the task and finishes the
            // activities above it, including this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        }
    }
}

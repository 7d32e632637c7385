/*
 * Shows the user's balance and withdraw limit from request 2000 and opens the journal screen from
 * the detail link. The withdraw button gets its click listener only when the loaded balance parses
 * to at least 2. A tap then sends request 2014. Success opens WithdrawSuccessActivity, and failure
 * shows the server message.
 */
package com.solverex.ai.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BalanceBean;
import com.solverex.ai.task.bean.BaseBean;

/**
 * 我的钱包
 */
public class MyPurseActivity extends BaseTaskActivity implements View.OnClickListener {

    private TextView mMoneyTv;
    private TextView mLimitTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purse);

        initView();
        showProgressDialog();
        requestAsync(2000, "User/Balance", "GET", BalanceBean.class);
    }

    private void initView() {
        mMoneyTv = (TextView) findViewById(R.id.tv_money);
        mLimitTv = (TextView) findViewById(R.id.tv_limit);
        // btn_withdraw is not wired here; onTaskResult attaches it only once the balance is high
        // enough.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_withdraw:
                showProgressDialog();
                // The reply is handled in onTaskResult, case 2014.
                requestAsync(2014, "User/applyCash", BaseBean.class);
                break;

            case R.id.tv_detail:
                startActivity(new Intent(this,JournalActivity.class));
                break;
        }
    }

    @Override
    public void onTaskResult(int requestCode, Object task, BaseBean result) {
        super.onTaskResult(requestCode, task, result);
        dismissProgressDialog();
        switch (requestCode) {
            case 2000:
                if (result.isStatusSuccess()) {
                    BalanceBean balanceBean = (BalanceBean) result;
                    mMoneyTv.setText(balanceBean.getData().getBalance());
                    // The cash limit is placed into the withdraw_limit format string.
                    mLimitTv.setText(mContext.getResources().getString(R.string.withdraw_limit,balanceBean.getData().getCashLimit()));
                    // Example: a balance of "1.50" parses to 1.5 < 2, so the button stays inert;
                    // "2.00" wires it.
                    if(Float.parseFloat(balanceBean.getData().getBalance()) >= 2) {
                        findViewById(R.id.btn_withdraw).setOnClickListener(this);
                    }
                } else {
                    showToast(result.getMsg());
                }
                break;

            case 2014:
                if(result.isStatusSuccess()) {
                    // Reached only for a successful withdraw request; a failure shows a toast
                    // instead.
                    startActivity(new Intent(this,WithdrawSuccessActivity.class));
                } else {
                    showToast(result.getMsg());
                }
        }
    }
}

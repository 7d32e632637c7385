/*
 * Base activity that logs each creation and reports resume and pause to the MobclickAgent
 * analytics library. It applies slide transitions on create and on finish, and makes the back key
 * just finish. Toast helpers hand their work to the UI thread, so they can be called from any
 * thread. The progress dialog is built on first use, reused afterwards, and dismissed in
 * onDestroy.
 */
package com.solverex.ai.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solverex.ai.R;
import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity活动的基类
 */
public abstract class BaseActivity extends FragmentActivity{

    /**
     * 上下文
     */
    protected Context mContext;

    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any showProgressDialog call, which builds the dialog on this context.
        mContext = this;
        // Runs after super.onCreate; subclasses override enterAnimation to change the transition.
        enterAnimation();

        // 记录打开页面
        AppLogger.logInfo("create activity " + getComponentName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction stops the dialog window from outliving the activity.
        if (isProgressDialogShowing()) {
            dismissProgressDialog();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish because overridePendingTransition applies to the transition
        // that finish has just started.
        exitAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed through finish, so the exit animation always plays and
        // default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 入场动画
     */
    protected void enterAnimation() {
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 退场动画
     */
    protected void exitAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so nothing is hidden.
        if(getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftInput() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * 显示信息
     * @param textId
     */
    public void showToastLong(final int textId) {
        // runOnUiThread runs the toast at once on the UI thread or posts it there from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each toast is shown with the application context, not the activity.
                ToastUtils.showMessage(getApplicationContext(), textId, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 显示信息
     * @param text
     */
    public void showToastLong(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(getApplicationContext(), text, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 显示信息
     *
     * @param textId
     */
    public void showToast(final int textId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(getApplicationContext(), textId);
            }
        });
    }

    /**
     * 显示信息
     *
     * @param cs 字符信息
     */
    public void showToast(final CharSequence cs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(getApplicationContext(), cs);
            }
        });
    }

    /**
     * 自定义 显示信息
     * @param textId
     * @param duration
     */
    public void showToast(final int textId, final int gravity, final int xOffset, final int yOffset, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(getApplicationContext(), textId, gravity, xOffset, yOffset, duration);
            }
        });
    }

    /**
     * 自定义 显示信息
     * @param cs
     * @param duration
     */
    public void showToast(final CharSequence cs, final int gravity, final int xOffset, final int yOffset, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(getApplicationContext(), cs, gravity, xOffset, yOffset, duration);
            }
        });
    }

    public void showProgressDialog() {
        // Built once on mContext and reused; repeated calls only show it again if it is hidden.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getString(R.string.waiting));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Any exception from the check or the dismiss is printed and swallowed.
        try {
            if (null != mProgressDialog) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isProgressDialogShowing() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            return true;
        }
        return false;
    }


}

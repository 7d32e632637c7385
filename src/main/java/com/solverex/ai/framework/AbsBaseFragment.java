/*
 * Base fragment that requires a BaseActivity host, caching it and its contexts on attach. It
 * tracks an alive flag from view creation to view destruction, and starts a background looper
 * thread only when first asked for one. It also owns a progress dialog that it builds on first
 * use. Toast, soft-input and broadcast helpers forward to the host, while string, color and
 * resource helpers read the application context, so all of them need onAttach to have run.
 * onDestroyView quits the worker and drops the dialog; top-level fragments are retained across
 * host re-creation.
 */
package com.solverex.ai.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.solverex.ai.R;

/**
 * 抽象Fragment基类
 */
public abstract class AbsBaseFragment extends Fragment {
    /**
     * 日志标签
     */
    private static final String TAG = AbsBaseFragment.class.getName();

    /**
     * 宿主Activity
     */
    protected BaseActivity mActivity = null;

    /**
     * Started by the first getWorkLooper call, then quit and cleared in onDestroyView, so a later
     * call starts a fresh thread.
     */
    protected HandlerThread mWorker;

    protected ProgressDialog mProgressDialog;

    protected Context mContext;

    /**
     * Set in onAttach; the resource and string helpers below read through it and throw
     * NullPointerException if called before attach.
     */
    private Context mApplicationContext;

    /**
     * Last view passed to onViewCreated; getView falls back to it when the framework reports no
     * view.
     */
    private View mView;

    /**
     * 是否存活
     */
    private boolean isAlive = false;

    /**
     * Starts at -1 and is only stored and returned here.
     */
    private int requestCode = -1;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Synchronized with isAlive so a thread other than the main one, such as the worker looper,
     * reads the latest value.
     */
    private synchronized void setAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    public synchronized boolean isAlive() {
        return isAlive;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host not extending BaseActivity fails this cast, and the exception is rethrown
            // with a message naming the host.
            mActivity = (BaseActivity) activity;
            mContext = mActivity;
            mApplicationContext = mActivity.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be BaseActivity");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        // 开始存活
        setAlive(true);
        // Only fragments with no parent are retained, because the fragment framework rejects
        // retaining a nested fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public void onDestroyView() {
        // The flag is cleared before the view is torn down, so isAlive is already false during
        // super.onDestroyView.
        setAlive(false);
        super.onDestroyView();
        // 如果工作线程没有退出，则退出线程
        if (mWorker != null) {
            // quit stops the thread's looper, and clearing the reference makes getWorkLooper
            // create a new thread instead of returning a dead looper.
            mWorker.quit();
            mWorker = null;
        }
        // Dismissing here keeps the dialog from outliving the fragment's view. It is dropped too,
        // so a retained fragment builds the next one on its new host activity.
        if (isProgressDialogShowing()) {
            dismissProgressDialog();
        }
        mProgressDialog = null;
    }

    @Override
    public View getView() {
        // Once the framework has dropped its view, the cached view is returned; before
        // onViewCreated both are null.
        if (super.getView() == null) {
            return mView;
        } else {
            return super.getView();
        }
    }

    @Override
    public BaseActivity getContext() {
        return mActivity;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    @Override
    public void startActivity(Intent intent) {
        // If the fragment cannot start the activity itself, the cached host starts it instead.
        try {
            super.startActivity(intent);
        } catch (IllegalStateException e) {
            // 当Fragment没有附在Activity上时，将会出现IllegalStateException异常
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (IllegalStateException e) {
            // 当Fragment没有附在Activity上时，将会出现IllegalStateException异常
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    public void sendBroadcast(Intent intent) {
        mActivity.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mActivity.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mActivity.unregisterReceiver(receiver);
    }

    public final View findViewById(int viewId) {
        // Goes through the overridden getView, so it still finds views via the cached view, and
        // throws NullPointerException before onViewCreated.
        return getView().findViewById(viewId);
    }

    public LayoutInflater getLayoutInflater() {
        return getLayoutInflater(null);
    }

    protected void hideSoftInput() {
        mActivity.hideSoftInput();
    }

    protected void showSoftInput() {
        mActivity.showSoftInput();
    }

    public Looper getWorkLooper() {
        if (mWorker == null) {
            // The thread is named after this class and takes its priority from the overridable
            // getWorkLooperThreadPriority.
            mWorker = new HandlerThread(TAG, getWorkLooperThreadPriority());
            mWorker.start();
        }
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // result is ready to use.
        return mWorker.getLooper();
    }

    protected int getWorkLooperThreadPriority() {
        return Process.THREAD_PRIORITY_BACKGROUND;
    }

    // 显示信息
    public void showToastLong(int textId) {
        if (mActivity != null) {
            mActivity.showToastLong(textId);
        }
    }

    // 显示信息
    public void showToastLong(String text) {
        if (mActivity != null) {
            mActivity.showToastLong(text);
        }
    }

    // 显示信息
    public void showToast(int textId) {
        if (mActivity != null) {
            mActivity.showToast(textId);
        }
    }

    public void showToast(CharSequence cs) {
        if (mActivity != null) {
            mActivity.showToast(cs);
        }
    }

    public void showProgressDialog() {
        // mContext is the host activity from onAttach; nothing is shown before attach or while
        // that activity is finishing.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            if (mProgressDialog == null) {
                // The dialog is built on the current activity; because onDestroyView nulls it, a
                // retained fragment gets a new dialog on its new host.
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage(getFragmentString(R.string.waiting));
            }

            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    public void dismissProgressDialog() {
        // Any exception from the check or the dismiss is printed and swallowed, so callers never
        // see it.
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

    /**
     * 获取颜色
     *
     * @param colorResId
     * @return
     */
    public int getColor(int colorResId) {
        // Resolves the color through the application context's resources rather than the host
        // activity.
        return getApplicationContext().getResources().getColor(colorResId);
    }

    /**
     * 获取字符串
     *
     * @param stringId
     * @return
     */
    public String getFragmentString(int stringId) {
        return getApplicationContext().getString(stringId);
    }

    /**
     * 取得字符串
     * @param stringId
     * @param formatArgs
     * @return
     */
    public String getFragmentString(int stringId, Object... formatArgs) {
        return getApplicationContext().getString(stringId, formatArgs);
    }

    /**
     * 获取资源
     *
     * @return
     */
    public Resources getFragmentResources() {
        return getApplicationContext().getResources();
    }

}

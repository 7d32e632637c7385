/*
 * Full-screen, focusable popup shown centered on the activity's decor view at construction, with
 * authorize and cancel buttons; either click dismisses it. Authorize starts ShareSDK's WeChat
 * authorization with this object as the platform listener. On success, the platform's stored token
 * and user id, together with the source given at construction, go to the AuthListener on the main
 * thread. Error and cancel only show a toast, which is also posted to the main thread.
 */
package com.solverex.ai.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solverex.ai.R;
import com.solverex.ai.util.ToastUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 微信授权弹窗：创建即显示，点击授权后用 ShareSDK 的微信登录，成功后把 token、openId 和创建时的来源交给 AuthListener。
 */
public class WechatLoginPw extends PopupWindow implements View.OnClickListener, PlatformActionListener {

    private Context mContext;
    private int mSource;
    private AuthListener mAuthListener;

    /**
     * @param context 所在的Activity
     * @param source  授权来源，原样回传给 onAuth
     */
    public WechatLoginPw(Context context, int source) {
        super(LayoutInflater.from(context).inflate(R.layout.pw_wechat_login, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mContext = context;
        mSource = source;
        getContentView().findViewById(R.id.widget_pw_wechat_auth).setOnClickListener(this);
        getContentView().findViewById(R.id.widget_pw_wechat_cancel).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The context must be an Activity; any other context fails this cast.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void setAuthListener(AuthListener authListener) {
        mAuthListener = authListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.widget_pw_wechat_auth) {
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            // The listener is attached to the platform before authorize, so results still reach
            // this object after the popup has been dismissed.
            wechat.setPlatformActionListener(this);
            wechat.authorize();
        }
    }

    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
        // 回调可能不在主线程，切回主线程再通知
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If no AuthListener has been set by the time authorization completes, the
                // successful result is dropped.
                if (mAuthListener != null) {
                    // The user id from the platform's stored data is passed as the openId
                    // argument.
                    mAuthListener.onAuth(platform.getDb().getToken(), platform.getDb().getUserId(), mSource);
                }
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Failure and cancel never reach the AuthListener; the user only sees a toast.
        showToast("微信授权失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        showToast("已取消微信授权");
    }

    private void showToast(final String msg) {
        // These callbacks may arrive off the main thread, so the toast is posted to the main
        // looper, using the context kept from construction.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(mContext, msg);
            }
        });
    }

    /**
     * 微信授权成功的回调
     */
    public interface AuthListener {
        void onAuth(String accessToken, String openId, int source);
    }
}

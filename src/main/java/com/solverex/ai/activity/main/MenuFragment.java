/*
 * Drives the drawer menu: it fills the avatar and nickname from home-data events on EventBus and
 * from two broadcast actions, and routes taps to the gallery, invite, personal info and purse
 * screens. Personal info and purse need WeChat authorization. When mIsWxOauth is false, a
 * WechatLoginPw is built with a PERSONAL_INFO or PURSE code and this fragment as its listener.
 * onAuth then posts the User/WxOAuth request, and onTaskResult saves the session and opens the
 * screen matching that code. mAvatarUrl and mNicknameStr are the shared copy of the profile that
 * toPersonalInfo forwards, and each update path writes them along with the views.
 */
package com.solverex.ai.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.activity.my.GalleryActivity;
import com.solverex.ai.activity.my.InviteActivity;
import com.solverex.ai.activity.my.MyPurseActivity;
import com.solverex.ai.activity.my.PersonalInfoActivity;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.framework.BaseTaskFragment;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.HomeBean;
import com.solverex.ai.task.bean.WxOAuthBean;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.StringUtils;
import com.solverex.ai.widget.popwindow.WechatLoginPw;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 抽屉菜单界面
 */
public class MenuFragment extends BaseTaskFragment implements View.OnClickListener, WechatLoginPw.AuthListener {
    /**
     * Codes for the screen wanted after authorization: handed to WechatLoginPw on a tap, passed as
     * the source argument to requestAsync in onAuth, and matched against the Integer data in
     * onTaskResult.
     */
    public static final int PERSONAL_INFO = 1;
    public static final int PURSE = 2;
    private ImageView mAvatarIv;
    private TextView mNicknameTv;
    private TextView mGalleryTv;
    private TextView mInviteTv;
    private WechatLoginPw mWechatLoginPw;
    /**
     * False until a GET_HOME_DATA event or a successful User/WxOAuth result sets it; it decides
     * whether avatar, nickname and purse taps navigate directly or start authorization.
     */
    private boolean mIsWxOauth = false;
    /**
     * These start as empty strings, so a tap before any data arrives sends empty extras to
     * PersonalInfoActivity.
     */
    private String mAvatarUrl = "";
    private String mNicknameStr = "";
    private RefreshReceiver mRefreshReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mAvatarIv = (ImageView) rootView.findViewById(R.id.iv_avatar);
        mNicknameTv = (TextView) rootView.findViewById(R.id.tv_nickname);
        mGalleryTv = (TextView) rootView.findViewById(R.id.tv_gallery);
        mInviteTv = (TextView) rootView.findViewById(R.id.tv_invite);
        mAvatarIv.setOnClickListener(this);
        mNicknameTv.setOnClickListener(this);
        mGalleryTv.setOnClickListener(this);
        mInviteTv.setOnClickListener(this);
        rootView.findViewById(R.id.tv_purse).setOnClickListener(this);
        // Both the EventBus subscription and the receiver are released in onDestroy. They are set
        // up only after the views are found because onEventReceive and RefreshReceiver write to
        // those views.
        EventBus.getDefault().register(this);
        mRefreshReceiver = new RefreshReceiver();
        // Both actions go to one receiver, which tells them apart by action name.
        IntentFilter intentFilter = new IntentFilter("REFRESH_NICKNAME");
        intentFilter.addAction("REFRESH_AVATAR");
        getActivity().registerReceiver(mRefreshReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // Every case closes the drawer first. Gallery and invite open directly; the other three
        // either navigate or build a login popup, depending on mIsWxOauth.
        switch (v.getId()) {
            case R.id.iv_avatar:
                closeDrawer();
                if (mIsWxOauth) {
                    toPersonalInfo();
                } else {
                    mWechatLoginPw = new WechatLoginPw(getActivity(), PERSONAL_INFO);
                    mWechatLoginPw.setAuthListener(this);
                }
                break;
            case R.id.tv_nickname:
                closeDrawer();
                if (mIsWxOauth) {
                    toPersonalInfo();
                } else {
                    mWechatLoginPw = new WechatLoginPw(getActivity(), PERSONAL_INFO);
                    mWechatLoginPw.setAuthListener(this);
                }
                break;
            case R.id.tv_gallery:
                closeDrawer();
                getActivity().startActivity(new Intent(getActivity(), GalleryActivity.class));
                break;
            case R.id.tv_invite:
                closeDrawer();
                getActivity().startActivity(new Intent(getActivity(), InviteActivity.class));
                break;
            case R.id.tv_purse:
                closeDrawer();
                if (mIsWxOauth) {
                    toPurse();
                } else {
                    mWechatLoginPw = new WechatLoginPw(getActivity(), PURSE);
                    mWechatLoginPw.setAuthListener(this);
                }
                break;
        }
    }

    /**
     * EventBus delivers every HomeBean.Data posted while this fragment is registered, but only
     * those tagged GET_HOME_DATA are used; they overwrite the cached profile and the authorization
     * flag.
     */
    @Subscriber
    public void onEventReceive(HomeBean.Data data) {
        if ("GET_HOME_DATA".equals(data.getActionName())) {
            mAvatarUrl = data.getAvatar();
            mNicknameStr = data.getNickname();
            ImageLoaderHelper.displayRoundedImage(data.getAvatar(), mAvatarIv, R.drawable.general_acqu_head, 90);
            mNicknameTv.setText(data.getNickname());
            // An empty nickname shows the fixed visitor label instead, while mNicknameStr keeps
            // the empty value.
            mNicknameTv.setText(StringUtils.isEmpty(data.getNickname()) ? "访客" : data.getNickname());
            mIsWxOauth = data.isWxOAuth();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mRefreshReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * This works only when the host is MainActivity; any exception, such as a failed cast or a
     * null activity, is swallowed so the tap still goes on to navigation.
     */
    private void closeDrawer() {
        try {
            ((MainActivity) getActivity()).closeLeftDrawer();
        } catch (Exception e) {
        }
    }

    /**
     * The cached avatar URL and nickname are passed as the AVATAR and NICKNAME extras.
     */
    private void toPersonalInfo() {
        Intent personalInfoIntent = new Intent(getActivity(), PersonalInfoActivity.class);
        personalInfoIntent.putExtra("AVATAR", mAvatarUrl);
        personalInfoIntent.putExtra("NICKNAME", mNicknameStr);
        getActivity().startActivity(personalInfoIntent);
    }

    private void toPurse() {
        getActivity().startActivity(new Intent(getActivity(), MyPurseActivity.class));
    }

    /**
     * Shows the progress dialog and posts the WeChat token and openId, passing source with the
     * request so the result can pick the next screen.
     */
    @Override
    public void onAuth(String accessToken, String openId, int source) {
        showProgressDialog();
        requestAsync(2020, "User/WxOAuth", source, "POST", WxOAuthBean.class,
                "access_token", accessToken, "openId", openId);
    }

    @Override
    public void onTaskResult(int taskId, Object data, BaseBean resultBean) {
        // The progress dialog is dismissed for every task result, whether it succeeded or not.
        super.onTaskResult(taskId, data, resultBean);
        dismissProgressDialog();
        switch (taskId) {
            case 2020:
                if (resultBean.isStatusSuccess()) {
                    // The flag, profile fields and saved session are all updated before
                    // navigating, so the opened screen and later taps see the authorized state.
                    mIsWxOauth = true;
                    WxOAuthBean wxOAuthBean = (WxOAuthBean) resultBean;
                    mAvatarUrl = wxOAuthBean.getData().getAvatar();
                    mNicknameStr = wxOAuthBean.getData().getNickname();
                    mNicknameTv.setText(mNicknameStr);
                    // The tourists token from the response is saved together with the authorized
                    // flag.
                    UserSession.getInstance().saveLogin(wxOAuthBean.getData().getTouristsToken(), mIsWxOauth);
                    //刷新首页数据及用户昵称、头像
                    EventBus.getDefault().post("REFRESH_HOME_DATA");
                    //加载好头像数据，再按授权来源跳转对应页面
                    ImageLoaderHelper.displayRoundedImage(mAvatarUrl, mAvatarIv, R.drawable.general_acqu_head, 90);
                    // data is cast to Integer and matched against the codes onAuth sent; any other
                    // value only refreshes the menu without opening a screen.
                    switch ((Integer) data) {
                        case PERSONAL_INFO:
                            toPersonalInfo();
                            break;
                        case PURSE:
                            toPurse();
                            break;
                    }
                } else {
                    showToast(resultBean.getMsg());
                }
                break;
        }
    }

    /**
     * 刷新昵称、头像的广播接收器
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action updates one cached field and its view, keeping the extras sent by
            // toPersonalInfo in step with changes made on other screens.
            switch (intent.getAction()) {
                case "REFRESH_NICKNAME":
                    mNicknameStr = intent.getStringExtra("NICKNAME");
                    mNicknameTv.setText(mNicknameStr);
                    break;
                case "REFRESH_AVATAR":
                    mAvatarUrl = intent.getStringExtra("AVATAR");
                    ImageLoaderHelper.displayRoundedImage(mAvatarUrl, mAvatarIv, R.drawable.general_acqu_head, 90);
                    break;
            }
        }
    }
}

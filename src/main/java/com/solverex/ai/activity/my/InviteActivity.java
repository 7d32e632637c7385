/*
 * Loads the user's invite data (request 2016) and shows the avatar, QR code and nickname, keeping
 * the share URL for later. Click listeners are attached to the five share buttons only after a
 * successful load, so a share always has the loaded URL. onClick maps each button to a share-SDK
 * platform name. Some platforms first check that a matching app is installed and show a tip
 * instead when it is missing.
 */
package com.solverex.ai.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.onekeyshare.OneKeyShare;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.InviteBean;
import com.solverex.ai.util.AppInstallChecker;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.StringUtils;

/**
 * 邀请好友
 */

public class InviteActivity extends BaseTaskActivity implements View.OnClickListener {

    private ImageView mAvatarIv;
    private ImageView mCodeIv;
    private TextView mNicknameTv;
    /**
     * Set only from a successful 2016 reply and read by share.
     */
    private String mShareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initView();
        showProgressDialog();
        // The reply is handled in onTaskResult, case 2016.
        requestAsync(2016, "User/Invite", "GET", InviteBean.class);
    }

    private void initView() {
        setCommonTitleText(R.string.invite_friends);
        mAvatarIv = (ImageView) findViewById(R.id.iv_avatar);
        mCodeIv = (ImageView) findViewById(R.id.iv_code);
        mNicknameTv = (TextView) findViewById(R.id.tv_nickname);
    }

    @Override
    public void onClick(View v) {
        // A new share helper is created for each click, whatever button was pressed.
        OneKeyShare oneKeyShare = new OneKeyShare(this);
        switch (v.getId()) {
            case R.id.tv_wechat:
                share(oneKeyShare, Wechat.NAME);
                break;

            case R.id.tv_moments:
                share(oneKeyShare, WechatMoments.NAME);
                break;

            case R.id.tv_QQ:
                // QQ sharing needs the QQ app to be installed.
                if (!AppInstallChecker.isQQInstalled(mContext)) {
                    showToast(R.string.QQ_share_tips);
                } else {
                    share(oneKeyShare, QQ.NAME);
                }
                break;

            case R.id.tv_sina:
                // Either of the two installed checks is enough to allow Weibo sharing.
                if (!(AppInstallChecker.isWeiboInstalled(mContext) || AppInstallChecker
                        .isSinaClientInstalled(mContext))) {
                    showToast(R.string.weibo_share_tips);
                } else {
                    share(oneKeyShare, SinaWeibo.NAME);
                }
                break;

            case R.id.tv_Qzone:
                // QZone sharing is allowed when either the QQ app or the QZone app is installed.
                if (!(AppInstallChecker.isQQInstalled(mContext) || AppInstallChecker
                        .isQZoneInstalled(mContext))) {
                    showToast(R.string.QQ_share_tips);
                } else {
                    share(oneKeyShare, QZone.NAME);
                }
                break;
        }
    }

    @Override
    public void onTaskResult(int requestCode, Object task, BaseBean result) {
        super.onTaskResult(requestCode, task, result);
        dismissProgressDialog();
        switch (requestCode) {
            case 2016:
                if (result.isStatusSuccess()) {
                    InviteBean inviteBean = (InviteBean) result;
                    ImageLoaderHelper.displayRoundedImage(inviteBean.getData().getAvatar(), mAvatarIv, R.drawable.general_acqu_head, 90);
                    ImageLoaderHelper.displayImage(inviteBean.getData().getQrcode(), mCodeIv);
                    // An empty nickname shows "访客" instead.
                    mNicknameTv.setText(StringUtils.isEmpty(inviteBean.getData().getNickname()) ? "访客" : inviteBean.getData().getNickname());
                    mShareUrl = inviteBean.getData().getShareUrl();

                    // The buttons are wired here rather than in initView. After a failed load they
                    // do nothing when tapped.
                    findViewById(R.id.tv_wechat).setOnClickListener(this);
                    findViewById(R.id.tv_QQ).setOnClickListener(this);
                    findViewById(R.id.tv_moments).setOnClickListener(this);
                    findViewById(R.id.tv_sina).setOnClickListener(this);
                    findViewById(R.id.tv_Qzone).setOnClickListener(this);
                } else {
                    showToast(result.getMsg());
                }
        }
    }

    /**
     * Title and text come from string resources, with a fixed logo image address; plataform is the
     * SDK platform name.
     */
    private void share(OneKeyShare oneKeyShare, String plataform) {
        oneKeyShare.share(getString(R.string.invite_share_title), getString(R.string.invite_share_content), mShareUrl,
                "http://share.example/dist/images/logo_90.png", plataform);
    }
}

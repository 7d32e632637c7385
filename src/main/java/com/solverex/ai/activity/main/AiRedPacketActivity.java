/*
 * Shows a red packet passed in under AI_REDPACKET and leads the user to the purse screen. Tapping
 * the packet goes straight to MyPurseActivity when the session already has WeChat OAuth. Otherwise
 * it opens WechatLoginPw with PURSE, whose onAuth callback posts User/WxOAuth under request code
 * 2020. A successful reply saves the tourists token to UserSession. When that login was started
 * with PURSE, it also broadcasts the new avatar and nickname before moving to the purse.
 */
package com.solverex.ai.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.activity.my.MyPurseActivity;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.RedPacketsBean;
import com.solverex.ai.task.bean.WxOAuthBean;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.widget.popwindow.WechatLoginPw;

public class AiRedPacketActivity extends BaseTaskActivity implements View.OnClickListener,WechatLoginPw.AuthListener{
	
	private static final String TAG = AiRedPacketActivity.class.getCanonicalName();
	private RedPacketsBean.Data data;
	private ImageView miv_head;
	private TextView mtv_tips;
	private TextView mtv_amount;
	private TextView mtv_packet;
	/**
	 * This value is passed to the login popup, returned through onAuth and carried as taskParams;
	 * onTaskResult moves to the purse only when it comes back as 2.
	 */
	public static final int PURSE = 2;
	/**
	 * Starts from the packet data and becomes true after a successful OAuth reply, which saves it
	 * together with the token.
	 */
	private boolean mIsWxOauth = false;
	private WechatLoginPw mWechatLoginPw;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ai_redpacket_layout);
		initView();
		if(getIntent().getExtras() != null){
			data = (RedPacketsBean.Data) getIntent().getExtras().getSerializable("AI_REDPACKET");
			initData(data);
		}
	}
	
	private void initView() {
		setCommonTitleText(R.string.correct_redpacket_title);
		miv_head = (ImageView) findViewById(R.id.iv_avatar);
		mtv_tips = (TextView) findViewById(R.id.tv_tips);
		mtv_amount = (TextView) findViewById(R.id.tv_amount);
		mtv_packet = (TextView) findViewById(R.id.tv_packet);
		mtv_packet.setOnClickListener(this);
	}
	private void initData(RedPacketsBean.Data data) {
		mIsWxOauth = data.isWxOauth();
		ImageLoaderHelper.displayRoundedImage(data.getAvatar(), miv_head, R.drawable.general_acqu_head, 90);
		mtv_tips.setText(data.getTitle());
		mtv_amount.setText(data.getAmount());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_packet:
			
			// The session, not mIsWxOauth, decides whether a login is needed.
			if(UserSession.getInstance().isWxOauth()){
				toPurse();
			}else{
				mWechatLoginPw = new WechatLoginPw(mContext,PURSE);
				mWechatLoginPw.setAuthListener(this);
			}
			
			break;

		default:
			break;
		}
	}

	private void toPurse() {
		Intent intent = new Intent(mContext, MyPurseActivity.class);
		// CLEAR_TOP drops any activities above an existing MyPurseActivity in the task; this
		// screen finishes in either case.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onTaskResult(int updateWho, Object taskParams, BaseBean bean) {
		super.onTaskResult(updateWho, taskParams, bean);
		// The dialog is dismissed before the code check, so any reply closes it.
		dismissProgressDialog();
		if (updateWho == 2020) {
			if (bean.isStatusSuccess()) {
				mIsWxOauth = true;
				WxOAuthBean resultBean = (WxOAuthBean) bean;
				UserSession.getInstance().saveLogin(resultBean.getData().getTouristsToken(),mIsWxOauth);
				// taskParams is the purse value that onAuth boxed; a login started with any value
				// other than 2 saves the session but stays on this screen.
				if ((Integer) taskParams == PURSE) {
					// Sent to any receivers registered for REFRESH_AVATAR and REFRESH_NICKNAME.
					Intent avatarIntent = new Intent("REFRESH_AVATAR");
					avatarIntent.putExtra("AVATAR", resultBean.getData().getAvatar());
					sendBroadcast(avatarIntent);
					
					Intent nicknameIntent = new Intent("REFRESH_NICKNAME");
					nicknameIntent.putExtra("NICKNAME", resultBean.getData().getNickname());
					sendBroadcast(nicknameIntent);
					
					toPurse();
				}
			} else {
				showToast(bean.getMsg());
			}
		}
	}

	/**
	 * @param purse 是否跳转到钱包，2为跳转
	 */
	@Override
	public void onAuth(String access_token, String openId, int purse) {
		showProgressDialog();
		// purse goes in as taskParams and comes back in onTaskResult.
		requestAsync(2020,"User/WxOAuth",purse,"POST",WxOAuthBean.class,
				"access_token",access_token,
				"openId",openId);
		
	}
}

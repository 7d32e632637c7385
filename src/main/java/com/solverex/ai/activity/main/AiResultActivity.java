/*
 * Shows a recognised dish passed in under AI_RESULT and turns a share into a red-packet claim.
 * onCreate fills two copies of the same rows: the visible list, and a share layout that also
 * carries a QR code. A share button reveals that layout, captures the scroll view into a bitmap
 * and hands it to OneKeyShare. A completed share posts Photo/Share (1014); a reply that offers a
 * packet opens OpenRedPacketPopupWindow, whose openRedPacket callback posts RedPackets/Open
 * (1016), and a successful open starts AiRedPacketActivity. Replies are told apart in onTaskResult
 * by these request codes.
 */
package com.solverex.ai.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.solverex.ai.R;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.onekeyshare.OneKeyShare;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.PicDetailBean;
import com.solverex.ai.task.bean.RedPacketsBean;
import com.solverex.ai.task.bean.ShareBean;
import com.solverex.ai.util.AppInstallChecker;
import com.solverex.ai.util.BitmapUtil;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.StringUtils;
import com.solverex.ai.util.UmengAnalytics;
import com.solverex.ai.widget.popwindow.OpenRedPacketPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

public class AiResultActivity extends BaseTaskActivity implements View.OnClickListener ,OpenRedPacketPopupWindow.OnopenRedpacketListener{
	
	private static final String TAG = AiResultActivity.class.getCanonicalName();
	private ImageView miv_main;
	private TextView mfood_name;
	private String iamge_url;
	private String iamge_qrcode_url;
	
	/**
	 * This view is drawn into the shared bitmap, so its content is exactly what gets shared.
	 */
	private ScrollView mscrollView;
	/**
	 * Made visible only while a share is being prepared, and hidden again in every share callback.
	 */
	private LinearLayout mrl_all_share;
	/**
	 * Kept so that a completed share can send its aid; it stays null when no AI_RESULT extra
	 * arrived.
	 */
	private PicDetailBean.Data dataResult;
	/**
	 * The packet id from a successful Photo/Share reply, read when the popup calls openRedPacket.
	 */
	private String mRid;
	/**
	 * Holds the rows of the on-screen list; ll_Pitem2 gets the same rows inside the share layout.
	 */
	LinearLayout ll_Pitem;
	LinearLayout ll_Pitem2;
	private TextView mfood_name2;
	private ImageView miv_main_share,miv_qrcode;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ai_result_layout);
		initView();
		// Both checks guard the cast; without the extra, nothing on the screen is filled in.
		if(getIntent().getExtras() != null && getIntent().getExtras().getSerializable("AI_RESULT") != null){
			dataResult = (PicDetailBean.Data) getIntent().getExtras().getSerializable("AI_RESULT");
			iamge_url = dataResult.getImageUrl();
			// Only the share layout shows the QR code.
			iamge_qrcode_url = dataResult.getQrcodeUrl();
			initData(dataResult);
			initShareData(dataResult);
		}

	}
	

	private void initData(PicDetailBean.Data data) {
		mfood_name.setText(StringUtils.format(R.string.ai_result_food_name, data.getDishName()));
		ImageLoaderHelper.displayRoundedImageCached(iamge_url, miv_main,10,true);
			// Removing the old rows first keeps a repeated call from doubling the list.
			if(ll_Pitem.getChildCount()>0){
				ll_Pitem.removeAllViews();
			}
			if(data == null) return ;
			
			// Each component list must hold at least three strings: index 0 goes to ptime, and
			// indexes 1 and 2 go to the two value columns.
			if(data.getComponents() != null && data.getComponents().size() != 0){
			int resultCount = data.getComponents().size();
			for (int i = 0; i < resultCount; i++) {
				ArrayList<String> items = data.getComponents().get(i);
				if (data == null)
					break;
				
				View pView = View.inflate(mContext, R.layout.data_fat_item, null);
				View line = pView.findViewById(R.id.p_line);
	            View fist_item = pView.findViewById(R.id.fist_item);
	            // 获取子页面的组件
	            TextView pt1_value = (TextView) pView.findViewById(R.id.pt1_value);
	            TextView pt2_value = (TextView) pView.findViewById(R.id.pt2_value);
	            TextView ptime = (TextView) pView.findViewById(R.id.ptime);
	            
	            // The last row drops its divider; with three components, i == 2 hides p_line.
	            if (i == (resultCount - 1)) {
	                line.setVisibility(View.GONE);
	            }
	            
	            // Row 0 is styled as the header: all three texts take common_fd4381 and fist_item
	            // is shown. Later rows colour only ptime and hide fist_item. Each row is freshly
	            // inflated, so no styling carries over from one row to the next.
	            if (i == 0) {
	                ptime.setTextColor(mContext.getResources().getColor(R.color.common_fd4381));
	                pt1_value.setTextColor(mContext.getResources().getColor(R.color.common_fd4381));
	                pt2_value.setTextColor(mContext.getResources().getColor(R.color.common_fd4381));
	                fist_item.setVisibility(View.VISIBLE);
	            } else {
	                ptime.setTextColor(mContext.getResources().getColor(R.color.common_51c332));
	                fist_item.setVisibility(View.GONE);
	            }
	            ptime.setText(items.get(0));
	            pt1_value.setText(items.get(1));
	            pt2_value.setText(items.get(2));
	            ll_Pitem.addView(pView);
			}
		}
		}


	private void initShareData(PicDetailBean.Data data) {
		// Fills the share layout with the same image, name and rows as initData, plus the QR code
		// image.
		ImageLoaderHelper.displayRoundedImageCached(iamge_url, miv_main_share,10,true);
		ImageLoaderHelper.displayImageWithPlaceholder(iamge_qrcode_url, miv_qrcode, R.drawable.general_pic_loading);
		mfood_name2.setText(StringUtils.format(R.string.ai_result_food_name, data.getDishName()));
		if(ll_Pitem2.getChildCount()>0){
			ll_Pitem2.removeAllViews();
		}
		if (data == null) return;
		if(data.getComponents() != null && data.getComponents().size() != 0){
		int resultCount = data.getComponents().size();
		for (int i = 0; i < resultCount; i++) {
			ArrayList<String> items = data.getComponents().get(i);
			if (data == null)
				break;
			
			View pView = View.inflate(mContext, R.layout.data_fat_item, null);
			View line = pView.findViewById(R.id.p_line);
            View fist_item = pView.findViewById(R.id.fist_item);
            // 获取子页面的组件
            TextView pt1_value = (TextView) pView.findViewById(R.id.pt1_value);
            TextView pt2_value = (TextView) pView.findViewById(R.id.pt2_value);
            TextView ptime = (TextView) pView.findViewById(R.id.ptime);
            
            if (i == (resultCount - 1)) {
                line.setVisibility(View.GONE);
            }
            
            if (i == 0) {
                ptime.setTextColor(mContext.getResources().getColor(R.color.common_fd4381));
                pt1_value.setTextColor(mContext.getResources().getColor(R.color.common_fd4381));
                pt2_value.setTextColor(mContext.getResources().getColor(R.color.common_fd4381));
                fist_item.setVisibility(View.VISIBLE);
            } else {
                ptime.setTextColor(mContext.getResources().getColor(R.color.common_51c332));
                fist_item.setVisibility(View.GONE);
            }
            ptime.setText(items.get(0));
            pt1_value.setText(items.get(1));
            pt2_value.setText(items.get(2));
            ll_Pitem2.addView(pView);
		}
		
		// This sits inside the component check, so the progress dialog is dismissed half a second
		// later only when rows were added.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
			dismissProgressDialog();
			
			}
		
		}, 500);

	}
	}

	private void initView() {
		setCommonTitleText(R.string.ai_result);
		
		mfood_name = (TextView) findViewById(R.id.food_name);
		mfood_name2 = (TextView) findViewById(R.id.food_name2);
		// All five share buttons are handled in onClick.
		findViewById(R.id.tv_wechat).setOnClickListener(this);
		findViewById(R.id.tv_QQ).setOnClickListener(this);
		findViewById(R.id.tv_moments).setOnClickListener(this);
		findViewById(R.id.tv_sina).setOnClickListener(this);
		findViewById(R.id.tv_Qzone).setOnClickListener(this);
		ll_Pitem = (LinearLayout) findViewById(R.id.ll_item);
		ll_Pitem2 = (LinearLayout) findViewById(R.id.ll_item2);
		miv_main = (ImageView) findViewById(R.id.iv_main);
		mrl_all_share = (LinearLayout) findViewById(R.id.rl_all_share);
		miv_main_share = (ImageView) findViewById(R.id.iv_main_share);
		miv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		mscrollView = (ScrollView) findViewById(R.id.scrollView_share);
		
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
		// Each share that starts logs main_007_click. The checks differ by platform: QQ needs QQ,
		// Qzone accepts QQ or the QZone app, Weibo accepts either Weibo check, and both WeChat
		// targets share without any check.
		case R.id.tv_QQ:
			if(AppInstallChecker.isQQInstalled(mContext)){
				Share(QQ.NAME);
				UmengAnalytics.onEvent("main_007_click");
			}else{
				showToast(R.string.QQ_share_tips);
			}
			
			break;
		case R.id.tv_Qzone:
			if(AppInstallChecker.isQQInstalled(mContext) || (AppInstallChecker.isQZoneInstalled(mContext))){
				Share(QZone.NAME);
				UmengAnalytics.onEvent("main_007_click");
			}else{
				showToast(R.string.QQ_share_tips);
			}
			
			break;

		case R.id.tv_moments:
			Share(WechatMoments.NAME);
			UmengAnalytics.onEvent("main_007_click");
			break;
			
		case R.id.tv_wechat:
			Share(Wechat.NAME);
			UmengAnalytics.onEvent("main_007_click");
			break;
			
		case R.id.tv_sina:
			if(AppInstallChecker.isSinaWeiboInstalled(mContext) || (AppInstallChecker.isWeiboAppInstalled(mContext))){
				Share(SinaWeibo.NAME);
				UmengAnalytics.onEvent("main_007_click");
			}else{
				showToast(R.string.weibo_share_tips);
			}
			break;

		default:
			break;
		}
	}
	private void Share(String name) {
		// The capture must cover the share layout, so it is shown first. Each callback below recycles
		// this bitmap after hiding mrl_all_share, so it must not be used after a callback runs.
		mrl_all_share.setVisibility(View.VISIBLE);
		final Bitmap bitmap = getBitmapByView(mscrollView);
		OneKeyShare oneKeyShare = new OneKeyShare(this);
		// The compressed result is what gets shared; bitmap, the full capture, is the one the
		// callbacks recycle.
		oneKeyShare.share(BitmapUtil.compressBitmap(bitmap), name, new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
	
				mrl_all_share.setVisibility(View.GONE);
				if(!bitmap.isRecycled()){
					  bitmap.recycle();   //回收bitmap空间
				}	
			}
			
			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
				
				mrl_all_share.setVisibility(View.GONE);
				// Only a completed share reports to the server, using the platform name the SDK
				// gives, so an error or a cancel never leads to a packet.
				getRedPacket(dataResult.getAid(), platform.getName());
				if(!bitmap.isRecycled()){
					  bitmap.recycle();   //回收bitmap空间
				}	
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				mrl_all_share.setVisibility(View.GONE);
				if(!bitmap.isRecycled()){
					  bitmap.recycle();   //回收bitmap空间
				}	
			}
		});

	}
	
	@SuppressWarnings("deprecation")
	public static Bitmap getBitmapByView(ScrollView scrollView) {
	    int h = 0;
	    Bitmap bitmap = null;
	    // 获取scrollview实际高度
	    for (int i = 0; i < scrollView.getChildCount(); i++) {
	      h += scrollView.getChildAt(i).getHeight();
	    }
	    // 创建对应大小的bitmap
	    bitmap = Bitmap.createBitmap(scrollView.getWidth(),h, Bitmap.Config.RGB_565);
	    final Canvas canvas = new Canvas(bitmap);
	    scrollView.draw(canvas);
	    return bitmap;
	  }
	/**
	 * Reports a share of the dish aid under request code 1014; the reply says whether a packet was
	 * earned.
	 */
	private void getRedPacket(String aid,String platform) {
		showProgressDialog();
		requestAsync(1014,"Photo/Share","POST",ShareBean.class,
				"aid",aid,
				"platform",platform);
	}
	/**
	 * Opens a packet under request code 1016; the packet id is sent under the aid key.
	 */
	private void getRedPacket(String rid){
		showProgressDialog();
		requestAsync(1016,"RedPackets/Open","POST",RedPacketsBean.class,
				"aid",rid);
	}
	@Override
	public void onTaskResult(int updateWho, Object taskParams, BaseBean bean) {
		super.onTaskResult(updateWho, taskParams, bean);
		// Runs for every reply, including codes this screen does not handle.
		dismissProgressDialog();
		if (updateWho == 1014) {
			dismissProgressDialog();
			if(bean.isStatusSuccess()){
				
				//是否有红包
				ShareBean shareBean = (ShareBean) bean;
				// A packet is offered only when the reply sets hasPacket; its rid is stored for
				// the popup's callback.
				if(shareBean.getData().isHasPacket()){
					mRid = shareBean.getData().getRid();
					// The popup gets miv_main and this activity as its listener; its openRedPacket
					// call leads to the 1016 request.
					new OpenRedPacketPopupWindow(mContext, miv_main, this);
				}
				
			}else{
				showToast(bean.getMsg());
			}
		}else if (updateWho == 1016) {
			dismissProgressDialog();
			if(bean.isStatusSuccess()){
				RedPacketsBean redPacketsBean = (RedPacketsBean) bean;
				showToast("打开红包成功 $ "+redPacketsBean.getData().getAmount());
				Intent intent = new Intent(mContext, AiRedPacketActivity.class);
				Bundle bundle = new Bundle();
				// AI_REDPACKET is the key AiRedPacketActivity reads to show the avatar, title and
				// amount.
				bundle.putSerializable("AI_REDPACKET" , redPacketsBean.getData());
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				showToast(bean.getMsg());
			}
		}
	}


	@Override
	public void openRedPacket() {
		// Uses the rid saved from the 1014 reply, so a packet must have been offered first.
		getRedPacket(mRid);
	}

}

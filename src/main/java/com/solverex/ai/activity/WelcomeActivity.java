/*
 * Sets the analytics channel, then immediately opens MainActivity in a new task and closes itself.
 * It also registers with EventBus so that a WELCOME_FINISH string event can finish it, and it
 * unregisters in onDestroy.
 */
package com.solverex.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.MainActivity;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.util.ChannelUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WelcomeActivity extends BaseTaskActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity_layout);
        MobclickAgent.updateOnlineConfig(this);//更新友盟在线参数
        String channel = ChannelUtil.getChannel();
        // When ChannelUtil gives an empty channel, 10000_1 is used instead.
        AnalyticsConfig.setChannel((TextUtils.isEmpty(channel)?"10000_1":channel));  //统计渠道号
        // This registration must pair with the unregister in onDestroy, or the bus keeps a
        // reference to this activity.
        EventBus.getDefault().register(this);
        
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
		
	}
	
	@Subscriber
	public void onEventReceive(String action) {
		// Any other string event is ignored.
		if("WELCOME_FINISH".equals(action)){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onTaskResult(int updateWho, Object taskParams, BaseBean result) {
		super.onTaskResult(updateWho, taskParams, result);
	}

    @Override
    protected void onPause() {
        super.onPause();
    }
}

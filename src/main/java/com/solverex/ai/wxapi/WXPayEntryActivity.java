/*
 * Receives WeChat payment results: the activity shows a result layout, passes each delivered
 * intent to the WeChat API for parsing, and, for a payment response, broadcasts its error code in
 * the "errCode" extra and then closes; other response types leave it open.
 */
package com.solverex.ai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solverex.ai.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调
 * 
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent in step when the running activity is reused, and
		// the api made in onCreate handles it again here.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    @Override
	public void onReq(BaseReq req) {
	}

    @Override
	public void onResp(BaseResp resp) {
		Log.e("test", "onPayFinish, errCode = " + resp.errCode);
       
		// 5 = COMMAND_PAY_BY_WX
		if (resp.getType() == 5) {
			int errCode = resp.errCode;
			Intent intent = new Intent("ACTION_REVEIVE_PAY_WX_RESULT");
			intent.putExtra("errCode", errCode);
			sendBroadcast(intent);
			finish();
		}
	}
}

// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. WeChat can't run here,
// so handleIntent reads WeChat's response out of the intent's extras:
//   "_wxapi_command_type" (int)            -> BaseResp.getType()  (5 = pay by WeChat)
//   "_wxapi_baseresp_errcode" (int, 0)     -> BaseResp.errCode
//   "_wxapi_baseresp_errstr" (String)      -> BaseResp.errStr
//   "_wxapi_baseresp_transaction" (String) -> BaseResp.transaction
// and calls handler.onResp with it; without a command type it returns false and calls nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_command_type") || handler == null) {
                    return false;
                }
                final int type = intent.getIntExtra("_wxapi_command_type", 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}

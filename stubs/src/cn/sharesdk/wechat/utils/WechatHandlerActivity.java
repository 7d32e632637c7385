// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity: the activity WeChat
// starts with a request for the app. WeChat can't run here, so the request is read from the
// extras of the starting intent, then the activity finishes:
//   "_wxapi_command_type" (int): 3 = get message from WeChat -> onGetMessageFromWXReq,
//                                 4 = show message from WeChat -> onShowMessageFromWXReq;
//                                 absent or other: nothing is called.
//   "_wxappextendobject_extInfo" (String, optional): when present the message's mediaObject is a
//                                 WXAppExtendObject with this extInfo; otherwise it has none.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int type = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
        if (type == COMMAND_GETMESSAGE_FROM_WX || type == COMMAND_SHOWMESSAGE_FROM_WX) {
            WXMediaMessage msg = new WXMediaMessage();
            if (intent.hasExtra(EXTRA_EXT_INFO)) {
                msg.mediaObject = new WXAppExtendObject(intent.getStringExtra(EXTRA_EXT_INFO));
            }
            if (type == COMMAND_GETMESSAGE_FROM_WX) {
                onGetMessageFromWXReq(msg);
            } else {
                onShowMessageFromWXReq(msg);
            }
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}

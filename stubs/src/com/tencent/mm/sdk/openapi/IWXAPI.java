// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (made by WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

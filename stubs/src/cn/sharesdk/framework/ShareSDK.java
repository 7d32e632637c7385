// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK. Sign-in and sharing are remote
// services, so the platforms here only play them (see Platform). One Platform instance per name
// is kept, so an authorization stays valid until removeAccount.
// For tests:
//   ShareSDK.setNextAction(ShareSDK.NEXT_ERROR or NEXT_CANCEL) makes the next authorize, showUser
//   or share end in onError / onCancel instead of onComplete (the switch then resets itself);
//   ShareSDK.getShared(name) lists the Platform.ShareParams shared to that platform, in order;
//   ShareSDK.clearShared() empties those records.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    public static final int NEXT_COMPLETE = 0;
    public static final int NEXT_ERROR = 1;
    public static final int NEXT_CANCEL = 2;

    private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();
    private static final Map<String, List<Platform.ShareParams>> sShared =
            new HashMap<String, List<Platform.ShareParams>>();
    private static int sNextAction = NEXT_COMPLETE;

    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    public static synchronized void setNextAction(int next) {
        sNextAction = next;
    }

    public static synchronized List<Platform.ShareParams> getShared(String name) {
        List<Platform.ShareParams> list = sShared.get(name);
        return list == null ? new ArrayList<Platform.ShareParams>() : new ArrayList<Platform.ShareParams>(list);
    }

    public static synchronized void clearShared() {
        sShared.clear();
    }

    static synchronized int takeNextAction() {
        int next = sNextAction;
        sNextAction = NEXT_COMPLETE;
        return next;
    }

    static synchronized void record(String name, Platform.ShareParams params) {
        List<Platform.ShareParams> list = sShared.get(name);
        if (list == null) {
            list = new ArrayList<Platform.ShareParams>();
            sShared.put(name, list);
        }
        list.add(params);
    }
}

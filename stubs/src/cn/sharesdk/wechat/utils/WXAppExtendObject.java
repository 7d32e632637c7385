// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXAppExtendObject: the app-extend media
// object of a WeChat message; extInfo is the app's own text.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;

    public WXAppExtendObject() {
    }

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}

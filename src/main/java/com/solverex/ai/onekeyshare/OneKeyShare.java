/*
 * Shares either an image or a web page straight to one ShareSDK platform named by the caller. Both
 * public methods fill a Platform.ShareParams, and the private share looks the platform up by name,
 * attaches the listener and starts the share. Results come only through the listener.
 */
package com.solverex.ai.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 通过 ShareSDK 直接分享到指定平台（不弹出平台选择）。
 */
public class OneKeyShare {

    private Context mContext;

    public OneKeyShare(Context context) {
        mContext = context;
    }

    /**
     * 分享一张图片。图片先写入缓存目录（QQ、QQ空间只接受本地路径），结果交给 listener。
     */
    public void share(Bitmap bitmap, String platform, PlatformActionListener listener) {
        // The external cache is preferred; the internal cache is used when there is no external
        // storage.
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        // The name is fixed, so each image share overwrites the file of the previous one.
        File file = new File(dir, "share_image.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90; if the file cannot be opened, the exception is printed and the
            // share still goes ahead with this path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);
        params.setImagePath(file.getAbsolutePath());
        share(platform, params, listener);
    }

    /**
     * 分享一个网页链接
     */
    public void share(String title, String text, String url, String imageUrl, String platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setTitleUrl(url);
        params.setText(text);
        params.setUrl(url);
        params.setImageUrl(imageUrl);
        // A null listener means nothing reports whether the link share succeeded.
        share(platform, params, null);
    }

    private void share(String name, Platform.ShareParams params, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(name);
        // The listener is set on the shared Platform object before share(), so it replaces any
        // listener left there by an earlier share.
        platform.setPlatformActionListener(listener);
        platform.share(params);
    }
}

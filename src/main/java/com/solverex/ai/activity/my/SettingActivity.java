/*
 * Settings screen offering cache clearing, an About page, logout and an update check. initView
 * reads the installed package info into mInfo, and both checkUpdate and the request-2024 result
 * read its version values. onTaskResult compares the server's version data with mInfo.versionCode
 * and either shows the update dialog or a "no new version" toast. Logout, and a forced update that
 * is postponed, both end the session and restart MainActivity in a fresh task.
 */
package com.solverex.ai.activity.my;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.HtmlActivity;
import com.solverex.ai.activity.main.MainActivity;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.common.download.ApkDownloadService;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.UpdateBean;
import com.solverex.ai.util.ChannelUtil;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.ToastUtils;
import com.solverex.ai.widget.dialog.CommonDialogUtils;
import com.solverex.ai.widget.dialog.CommonTextDialog;

import java.io.File;

/**
 * @description 设置
 */
public class SettingActivity extends BaseTaskActivity implements View.OnClickListener {

    /**
     * Update dialog, created on the first qualifying result and shown again on later ones.
     */
    private CommonTextDialog dialog;
    private TextView mClearCacheTv;
    private TextView mAboutTv;
    /**
     * Confirmation dialog for logout; its confirm listener dismisses it.
     */
    private CommonTextDialog mDialog;
    private Button mLogoutBtn;
    private PackageManager mPm;
    /**
     * Installed package info; checkUpdate sends its versionName and versionCode, and the 2024
     * result compares against versionCode.
     */
    private PackageInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        setCommonTitleText(R.string.setting);
        mClearCacheTv = (TextView) findViewById(R.id.tv_clear_cache);
        mAboutTv = (TextView) findViewById(R.id.tv_about_us);
        mLogoutBtn = (Button) findViewById(R.id.btn_logout);
        mClearCacheTv.setOnClickListener(this);
        mAboutTv.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        findViewById(R.id.tv_detection_update).setOnClickListener(this);

        // 获取当前版本
        mPm = getPackageManager();
        try {
            mInfo = mPm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear_cache:
                showProgressDialog();
                // Both caches are cleared synchronously on the UI thread, between showing and
                // dismissing the progress dialog.
                ImageLoaderHelper.imageLoader.clearDiscCache();
                clearImageCache(ChannelUtil.getCacheDir());
                dismissProgressDialog();
                ToastUtils.showMessage(mContext, "成功清除缓存");
                break;
            case R.id.tv_about_us:
                String publishEnvironment = mContext.getResources().getString(R.string.publish_environment);
                String url = "";
                // The About URL base is chosen by the publish_environment string; a value other
                // than "formal" or "personal" leaves url as "".
                if("formal".equals(publishEnvironment)){
                    url = mContext.getResources().getString(R.string.server_address_formal)+"dist/html/About.html";
                }else if("personal".equals(publishEnvironment)){
                    url = mContext.getResources().getString(R.string.server_address_personal)+"dist/html/About.html";
                }
                Intent intent = new Intent(mContext, HtmlActivity.class);
                intent.putExtra("WEBVIEW_URL", url);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                mDialog = CommonDialogUtils.showCommonDialogText(this, "", "确认退出登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserSession.getInstance().logout();
                        removeWxAuth();
                        ToastUtils.showMessage(mContext, "退出登录成功");
                        mDialog.dismiss();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // CLEAR_TASK with NEW_TASK starts MainActivity in a new task and removes
                        // the existing back stack, including this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                        SettingActivity.this.startActivity(intent);
                    }
                });
                break;
            case R.id.tv_detection_update:
                checkUpdate();
                break;
        }
    }

    @Override
    public void onTaskResult(int requestCode, Object param, BaseBean returnValue) {
        super.onTaskResult(requestCode, param, returnValue);

        switch (requestCode) {
        case 2024:
            dismissProgressDialog();
            if (returnValue.isStatusSuccess()) {
                final UpdateBean.Data data = ((UpdateBean) returnValue).getData();
                // For example, with installed versionCode 12, a server versioncode of 13 shows the
                // dialog, while 12 shows it only if force is set and otherwise falls through to
                // the no-new-version toast.
                if (data.isForce() || data.getVersioncode() > mInfo.versionCode) {
                    // The listeners capture data from the first qualifying response, so a reused
                    // dialog keeps that response's content and download URL.
                    if (dialog == null) {
                        // The replace turns literal backslash-n sequences in the update text into
                        // real line breaks.
                        dialog = CommonDialogUtils.showCommonDialogText(this, "发现新版本", data.getUpdateContent().replace("\\n", "\n"), "以后再说", "立即更新", true, true, false, false, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Choosing "later" on a forced update logs the user out and
                                // restarts MainActivity in a new task.
                                if (data.isForce()) {
                                    UserSession.getInstance().logout();
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SettingActivity.this.startActivity(intent);
                                }
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Downloading is handed to ApkDownloadService with the URL, a
                                // notification id of 999 and the app name.
                                Intent intent = new Intent(SettingActivity.this, ApkDownloadService.class);
                                intent.putExtra("url", data.getUrl());
                                intent.putExtra("notificationId", 999);
                                intent.putExtra("name",getString(R.string.app_name));
                                SettingActivity.this.startService(intent);
                            }
                        });
                    } else if(!dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    ToastUtils.showMessage(mContext, R.string.no_version_new);
                }
            }
            break;
        }
    }

    /**
     * 删除图片缓存
     */
    private void clearImageCache(File file) {
        // Walks the tree depth first, deleting files and then each directory once its children are
        // gone.
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件
            } else if (file.isDirectory()) {// 否则如果它是一个目录
                File[] files = file.listFiles();// 声明目录下所有的文件 files[];
                for (File f : files) {// 遍历目录下所有的文件
                    clearImageCache(f);// 把每个文件用这个方法进行迭代
                }
            }
            // Runs for files as well, so a file is deleted once above and this second call finds
            // it already gone.
            file.delete();// 删除文件夹
        }
    }

    private void removeWxAuth() {
        Platform webchat = ShareSDK.getPlatform(Wechat.NAME);
        // The WeChat account is removed only while its authorization is still valid.
        if (webchat.isAuthValid()) {
            webchat.removeAccount(true);
        }
    }

    private void checkUpdate() {
        // Uses request code 2024 with the installed version name and code as query pairs; mInfo
        // must have been set by initView.
        requestAsync(2024, "Update/Android", "GET", UpdateBean.class, "VName", "" + mInfo.versionName, "VCode", "" + mInfo.versionCode);
    }
}

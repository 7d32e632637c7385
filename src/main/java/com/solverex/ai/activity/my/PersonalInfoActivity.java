/*
 * Shows the user's avatar and nickname, taken from the AVATAR and NICKNAME extras, and links to
 * the nickname editor, body data and settings screens. Tapping the avatar opens a popup to pick
 * from the album or take a photo. Either result goes to a 500×500 crop (request 13), and the
 * cropped file is uploaded through TaskManager. The upload callbacks then post User/UpdateAvatar
 * as request 2022, and onTaskResult shows the new image and broadcasts REFRESH_AVATAR. A receiver
 * registered in onCreate and unregistered in onDestroy updates the nickname when the editor
 * broadcasts REFRESH_NICKNAME.
 */
package com.solverex.ai.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.activity.photo.UploadUtils;
import com.solverex.ai.app.AngApplication;
import com.solverex.ai.manager.TaskManager;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.UploadAvatarBean;
import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.BitmapUtil;
import com.solverex.ai.util.CameraUtils;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.StorageUtils;
import com.solverex.ai.widget.PopupButtonWindow;
import com.solverex.ai.widget.crop.TakingUserImageUtil;
import com.solverex.ai.widget.dialog.CommonDialogUtils;
import com.solverex.ai.widget.dialog.CommonTextDialog;

import java.io.File;

/**
 * @description   个人信息
 */
public class PersonalInfoActivity extends BaseTaskActivity implements View.OnClickListener, UploadUtils.OnUploadListener {

    private ImageView mAvatarIv;
    private LinearLayout mNicknameLl;
    private TextView mNicknameTv;
    private TextView mNicknameTv2;
    private TextView mBodyDataTv;
    private CommonTextDialog mDialog;
    private RefreshReceiver mRefreshReceiver;
    private String mAvatarUrl = "";
    /**
     * Kept current by RefreshReceiver so the nickname editor opens with the latest name.
     */
    private String mNicknameStr = "";

    /**
     * These three values are button ids for the popup; onClick matches them against v.getId() next
     * to layout ids, so they must not collide with any R.id handled there.
     */
    private static final int select_album = 100;
    private static final int select_photograph = 200;
    private static final int select_cancel = 300;
    private PopupButtonWindow mListPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAvatarUrl = getIntent().getStringExtra("AVATAR");
        mNicknameStr = getIntent().getStringExtra("NICKNAME");

        setContentView(R.layout.activity_personal_info);
        initView();

        mRefreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter("REFRESH_NICKNAME");
        filter.addAction("REFRESH_AVATAR");
        // Registration here is paired with unregisterReceiver in onDestroy; the receiver lives
        // exactly as long as this activity.
        registerReceiver(mRefreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshReceiver);
    }

    private void initView() {
        setCommonTitleText(R.string.personal_info);
        setOperateImageView(R.drawable.my_icon_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalInfoActivity.this, SettingActivity.class));
            }
        });
        mAvatarIv = (ImageView) findViewById(R.id.iv_avatar);
        mNicknameLl = (LinearLayout) findViewById(R.id.ll_nickname);
        mNicknameTv = (TextView) findViewById(R.id.tv_nickname);
        mNicknameTv2 = (TextView) findViewById(R.id.tv_nickname2);
        mBodyDataTv = (TextView) findViewById(R.id.tv_body_data);
        mAvatarIv.setOnClickListener(this);
        mNicknameLl.setOnClickListener(this);
        mBodyDataTv.setOnClickListener(this);
        // The final argument 90 is passed to the rounded-image display; the same call is used
        // again after a successful avatar update.
        ImageLoaderHelper.displayRoundedImageNoPlaceholder(mAvatarUrl, mAvatarIv, R.drawable.general_acqu_head, 90);
        mNicknameTv.setText(mNicknameStr);
        mNicknameTv2.setText(mNicknameStr);
        // The popup receives this activity as its listener, so its three buttons arrive in onClick
        // under the select_* ids.
        mListPopWindow = new PopupButtonWindow(AngApplication.getContext(),null,null,new int[]{
                select_album,select_photograph,select_cancel},new String[]{getString(R.string.select_album),
                getString(R.string.photograph),getString(R.string.cancel)},this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // The popup opens only when external storage is mounted and not low on space.
                if (!StorageUtils.isSdCardMounted()) {
                    showToast(R.string.sdcard_not_found_exception);
                } else if (StorageUtils.isSdCardSpaceLow()) {
                    showToast(R.string.memory_is_full);
                } else {
                    if(!mListPopWindow.isShowing()){
                        mListPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.ll_nickname:
                Intent intent = new Intent(this, NicknameModifyActivity.class);
                intent.putExtra("NICKNAME", mNicknameStr);
                startActivity(intent);
                break;
            case R.id.tv_body_data:
                startActivity(new Intent(this, BodyDataActivity.class));
                break;
            case select_album:
                // The in-memory image cache is cleared before picking or shooting a new avatar.
                ImageLoaderHelper.imageLoader.clearMemoryCache();
                mListPopWindow.dismiss();
                BitmapUtil.selectFromAlbum(this);
                break;
            case select_photograph:
                ImageLoaderHelper.imageLoader.clearMemoryCache();
                mListPopWindow.dismiss();
                // When the camera is unavailable, a dialog offers to open the system settings
                // instead of launching the camera.
                if (CameraUtils.isCameraAvailable()) {
                    BitmapUtil.takePhoto(this);
                }else{
                    mDialog = CommonDialogUtils.showCommonDialogText(this, "", "相机权限已被禁止,请在权限管理中开启.现在设置?", "取消", "设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    });
                }
                break;
            case select_cancel:
                mListPopWindow.dismiss();
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) return;
                // Request 1 takes the image Uri from the returned Intent and sends it to the
                // 500×500 crop as request 13.
                startActivityForResult(TakingUserImageUtil.createCropIntent(mContext, new int[]{500, 500}, data.getData()), 13);
                TakingUserImageUtil.isCamera = false;
                break;
            case 2:
                if (resultCode != RESULT_OK) return;
                // Request 2 reads no Uri from the Intent; it rebuilds the photo file from
                // BitmapUtil and crops that file, also as request 13.
                File f = BitmapUtil.createPhotoFile(true);
                if (f != null) {
                    String path = BitmapUtil.getRealPathFromUri(Uri.fromFile(f), this);
                    startActivityForResult(TakingUserImageUtil.createCropIntent(mContext, new int[]{500, 500}, Uri.fromFile(new File(path))), 13);
                }
                break;
            case 13:
                if (resultCode != RESULT_OK || data == null) return;
                // The crop result is read from BitmapUtil.getPhotoPath, not from data, although
                // data must still be non-null to get here.
                String photoPath = BitmapUtil.getPhotoPath();
                AppLogger.logInfo("--ccc photoPath = " + photoPath);
                if (!TextUtils.isEmpty(photoPath)) {
                    File[] files = new File[]{new File(photoPath)};
                    //上传
                    TaskManager.getInstance().execute(UploadUtils.createAvatarUploadRunnable(files, this, 0));
                }
                break;
        }
    }

    @Override
    public void uploadFailure(BaseBean errBean, Object ex) {
        dismissProgressDialog();
    }

    @Override
    public void uploadSuccessful(BaseBean returnValue, Object ex) {
        dismissProgressDialog();
        // The upload result is cast to UploadAvatarBean, and only a non-null image URL leads on to
        // the avatar update request.
        UploadAvatarBean bean = (UploadAvatarBean) returnValue;
        if (bean.getData() != null && bean.getData().getImageUrl() != null) {
            // onTaskResult casts its param back to String as the image URL, matching the extra
            // argument passed here.
            requestAsync(2022, "User/UpdateAvatar", bean.getData().getImageUrl(), "POST", BaseBean.class
                    , new String[]{"avatarUrl", bean.getData().getImageUrl()});
        }
    }

    @Override
    public void uploadFileNotExist(String msg, Object ex) {
        dismissProgressDialog();
    }

    @Override
    public void onTaskResult(int requestCode, Object param, BaseBean returnValue) {
        super.onTaskResult(requestCode, param, returnValue);
        dismissProgressDialog();

        switch (requestCode) {
            case 2022:
                if (returnValue.isStatusSuccess()) {
                    String imageUrl = (String) param;
                    // Displays the new avatar directly, since RefreshReceiver has no case for
                    // REFRESH_AVATAR and the broadcast changes nothing on this screen.
                    ImageLoaderHelper.displayRoundedImageNoPlaceholder(imageUrl, mAvatarIv, R.drawable.general_acqu_head, 90);
                    Intent intent = new Intent("REFRESH_AVATAR");
                    intent.putExtra("AVATAR", imageUrl);
                    sendBroadcast(intent);
                } else {
                    showToast(returnValue.getMsg());
                }
                break;
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only REFRESH_NICKNAME is handled; other actions fall through unchanged.
            switch (action) {
                case "REFRESH_NICKNAME":
                    // Updates the stored name and both nickname views.
                    mNicknameStr = intent.getStringExtra("NICKNAME");
                    mNicknameTv.setText(intent.getStringExtra("NICKNAME"));
                    mNicknameTv2.setText(intent.getStringExtra("NICKNAME"));
                    break;
            }

        }
    }
}

/*
 * Runs a capture-and-upload screen: a CameraView preview, a shutter, confirm and retake buttons,
 * and a three-way type selector. A captured JPEG is written to picture.jpg in the app's pictures
 * directory on a background HandlerThread, and its path is stored in mFile[0]. The main looper
 * then switches the screen to the review state. Confirm checks storage and network, then queues an
 * upload of mFile with the selected type through TaskManager; UploadUtils reports back through
 * uploadSuccessful or uploadFailure. setButtonState decides which controls show and whether the
 * camera runs, and onResume always re-enters state 3 (live capture).
 */
package com.solverex.ai.activity.main;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.activity.photo.UploadUtils;
import com.solverex.ai.manager.TaskManager;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.UploadPicBean;
import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.BitmapUtil;
import com.solverex.ai.util.ChannelUtil;
import com.solverex.ai.util.DensityUtils;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.PrefUtil;
import com.solverex.ai.util.StorageUtils;
import com.solverex.ai.util.UmengAnalytics;
import com.solverex.ai.widget.popwindow.NoMainFoodPopupWindow;
import com.solverex.ai.widget.popwindow.UploadPopupWindow;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 相机程序
 */
public class CameraActivity extends BaseTaskActivity implements View.OnClickListener, UploadUtils.OnUploadListener {
    private static final String TAG = CameraActivity.class.getCanonicalName();

    private RadioButton mtype1, mtype2, mtype3;
    private Button mbt_take_photo, mbt_cancel, mbt_ok;
    private TextView mtv_type1, mtv_type2, mtv_type3;
    private LinearLayout mll_select, mll_type, mll_type_1, mll_type_2, mll_type_3;
    private RelativeLayout mbutton_action, mbutton_action2;
    /**
     * Created lazily by getBackgroundHandler and cleared by quitLooper. Every setButtonState call
     * runs quitLooper, so a later capture starts a new thread.
     */
    private Handler mBackgroundHandler;
    /**
     * Set when confirm is pressed; uploadSuccessful measures the upload's duration against it.
     */
    private long mSubmitTime;
    /**
     * Selected type, 1 to 3, default 1; it is passed with the upload and changed only by the type
     * selector clicks.
     */
    private int mtype = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_layout);
        initView();
        getOrderProducts();
    }


    private void initView() {
        setCommonTitleText(R.string.photograph);
        setBackgroundResource(R.drawable.common_bg);
        setTitleTextColor(R.color.white);
        setBackImageView(R.drawable.general_navig_return, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // mCameraView is declared further down. The null checks around it cover findViewById
        // finding no camera view.
        mCameraView = (CameraView) findViewById(R.id.camera);
        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
            mCameraView.setFlash(CameraView.FLASH_OFF);
        }
        mbutton_action = (RelativeLayout) findViewById(R.id.button_action);
        mbutton_action2 = (RelativeLayout) findViewById(R.id.button_action2);
        mbt_take_photo = (Button) findViewById(R.id.bt_take_photo);
        mbt_cancel = (Button) findViewById(R.id.bt_cancel);
        mbt_ok = (Button) findViewById(R.id.bt_ok);
        mtype1 = (RadioButton) findViewById(R.id.rb_type_1);
        mtype2 = (RadioButton) findViewById(R.id.rb_type_2);
        mtype3 = (RadioButton) findViewById(R.id.rb_type_3);
        mll_type = (LinearLayout) findViewById(R.id.ll_type);
        mll_type_1 = (LinearLayout) findViewById(R.id.ll_type_1);
        mll_type_2 = (LinearLayout) findViewById(R.id.ll_type_2);
        mll_type_3 = (LinearLayout) findViewById(R.id.ll_type_3);
        mtv_type1 = (TextView) findViewById(R.id.tv_type1);
        mtv_type2 = (TextView) findViewById(R.id.tv_type2);
        mtv_type3 = (TextView) findViewById(R.id.tv_type3);
        mll_select = (LinearLayout) findViewById(R.id.ll_select);
        // These button references and listeners are replaced when init() rebuilds the buttons.
        mbt_take_photo.setOnClickListener(this);

        mtype1.setOnClickListener(this);
        mtype2.setOnClickListener(this);
        mtype3.setOnClickListener(this);
        mll_type_1.setOnClickListener(this);
        mll_type_2.setOnClickListener(this);
        mll_type_3.setOnClickListener(this);
        mbt_cancel.setOnClickListener(this);
        mbt_ok.setOnClickListener(this);
        // State 1 is only the first layout; onResume switches to state 3 before the screen is
        // used.
        setButtonState(1);

        UmengAnalytics.onEvent("main_003_click");
    }


    /**
     * One HandlerThread backs the handler. Because quitLooper ends that looper and nulls the
     * field, the next call starts a fresh thread.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    /**
     * Rebuilds the confirm, cancel and shutter buttons with their original ids. setAnimation has
     * slid confirm and cancel sideways, and the new buttons start with no translation. The old
     * views are removed first, so findViewById returns the new ones and the fields and listeners
     * follow them. It ends with the shutter row visible and the confirm row hidden.
     */
    private void init() {
        mbutton_action.removeAllViews();
        mbutton_action2.removeAllViews();

        final Button bt_ok = new Button(mContext);
        bt_ok.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bt_ok.setBackgroundResource(R.drawable.home_btn_camera_confirm);
        bt_ok.setId(R.id.bt_ok);

        final Button bt_cancel = new Button(mContext);
        bt_cancel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bt_cancel.setBackgroundResource(R.drawable.home_btn_camera_return);
        bt_cancel.setId(R.id.bt_cancel);

        final Button bt_take_photo = new Button(mContext);
        bt_take_photo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bt_take_photo.setBackgroundResource(R.drawable.home_btn_camera_button);
        bt_take_photo.setId(R.id.bt_take_photo);

        mbutton_action.addView(bt_ok);
        mbutton_action.addView(bt_cancel);
        mbutton_action2.addView(bt_take_photo);

        this.mbt_take_photo = (Button) findViewById(R.id.bt_take_photo);
        this.mbt_ok = (Button) findViewById(R.id.bt_ok);
        this.mbt_cancel = (Button) findViewById(R.id.bt_cancel);

        this.mbt_take_photo.setOnClickListener(this);
        this.mbt_ok.setOnClickListener(this);
        this.mbt_cancel.setOnClickListener(this);

        mbutton_action.setVisibility(View.GONE);
        mbutton_action2.setVisibility(View.VISIBLE);

    }

    /**
     * States are: 1 initial layout, 2 reviewing a captured photo (camera stopped, shutter row
     * hidden, confirm and cancel shown), 3 live capture, 4 after submit. Every state first quits
     * the background looper.
     */
    private void setButtonState(int state) {
        switch (state) {
            case 1:
                quitLooper();
                mbutton_action2.setVisibility(View.VISIBLE);
                mbutton_action.setVisibility(View.VISIBLE);
                mll_select.setVisibility(View.VISIBLE);
                mll_type.setVisibility(View.GONE);
                break;
            case 2:
                quitLooper();
                if (mCameraView != null) {
                    mCameraView.stop();
                }
                mbutton_action2.setVisibility(View.GONE);
                mbutton_action.setVisibility(View.VISIBLE);
                mll_select.setVisibility(View.GONE);
                mll_type.setVisibility(View.GONE);
                break;
            case 3:
                quitLooper();
                if (mCameraView != null) {
                    mCameraView.setFlash(CameraView.FLASH_OFF);
                    mCameraView.start();
                }
                mll_select.setVisibility(View.VISIBLE);
                mll_type.setVisibility(View.GONE);
                init();


                // One second after capture resumes, this shows NoMainFoodPopupWindow if the flag
                // saved by uploadSuccessful is true. It then clears the flag, so the popup appears
                // only once per saved true value.
                new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PrefUtil.getBoolean("key_show_rice", false)) {
                            new NoMainFoodPopupWindow(mContext, mCameraView);
                            PrefUtil.putBoolean("key_show_rice", false);
                        }

                    }

                }, 1000);
                break;
            case 4:
                quitLooper();
		        // State 4 does not stop or start the camera. It only rebuilds the buttons and
		        // hides the selector.
		        init( );
                mll_select.setVisibility(View.GONE);
                mll_type.setVisibility(View.GONE);


                break;

            default:
                break;
        }
    }

    private void setAnimation() {
        // Cancel slides left and confirm slides right, each by 105 dp over 200 ms. This moves the
        // pair in opposite directions from where init() placed them.
        float x = DensityUtils.dpToPx(mContext, 105.0F);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mbt_cancel, "translationX", -x);
        anim.setDuration(200);
        anim.start();

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mbt_ok, "translationX", x);
        anim1.setDuration(200);
        anim1.start();

    }


    private CameraView mCameraView;

    /**
     * The open and close callbacks only log and delegate. Only onPictureTaken acts on the capture.
     */
    private CameraView.Callback mCallback = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            AppLogger.logDebugTagged(TAG, "onCameraOpened");
            super.onCameraOpened(cameraView);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            AppLogger.logDebugTagged(TAG, "onCameraClosed");
            super.onCameraClosed(cameraView);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            super.onPictureTaken(cameraView, data);
            AppLogger.logDebugTagged(TAG, "onPictureTaken " + data.length);
            // The file write runs off the main thread. Once it is written, the switch to preview is
            // posted back to the main looper 10 ms later.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    OutputStream os = null;
                    // The file name is fixed, so each capture overwrites the previous picture on
                    // disk.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
                    try {
                        os = new FileOutputStream(file);
                        os.write(data);
                        os.close();
                        String path = null;
                        if (file != null && file.exists()) {
                            // The stored path comes from BitmapUtil resolving the file's URI, not
                            // directly from the File object.
                            path = BitmapUtil.getPathFromUri(Uri.fromFile(file), CameraActivity.this);
                        }
                        // mFile[0] is what bt_ok uploads. If the write throws, it keeps the
                        // previous file and the screen stays in capture.
                        mFile[0] = new File(path);
                        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // State 2 quits this background looper, after the write above.
                                setButtonState(2);
                                setAnimation();
                                ImageLoaderHelper.imageLoader.clearDiscCache();
                            }

                        }, 10);
                    } catch (IOException e) {
                        AppLogger.logWarningTagged(TAG, "Cannot write to " + e);
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                // Ignore
                            }
                        }
                    }

                }

            });
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setButtonState(3);
    }

    @Override
    protected void onPause() {
        // The camera is released while the screen is paused; onResume restarts it through state 3.
        mCameraView.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        quitLooper();
    }

    /**
     * On API 18 and above, quitSafely lets messages already due run before the loop ends, while
     * quit drops every pending message. The field is nulled in both cases, so getBackgroundHandler
     * builds a new thread next time.
     */
    void quitLooper() {
        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
    }

    /**
     * Holds the latest capture. It is written on the background thread, read on the main thread by
     * confirm, and the whole array is handed to UploadUtils.createUploadRunnable.
     */
    File mFile[] = new File[1];

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel: {
                setButtonState(3);
                UmengAnalytics.onEvent("main_006_click");
            }

            break;
            case R.id.bt_ok: {
                // Checks run in order: storage mounted, free space, then network. Each failure
                // shows a toast and leaves the screen in its current state.
                if (!StorageUtils.isSdCardMounted()) {
                    showToast(R.string.sdcard_not_found_exception);
                } else if (StorageUtils.isSdCardSpaceLow()) {
                    showToast(R.string.memory_is_full);
                } else {
                    if (!ChannelUtil.isNetworkConnected(mContext)) {
                        showToast(R.string.err_internet);
                    } else {


                        if (mCameraView != null) {
                            mSubmitTime = System.currentTimeMillis();
                            // The upload popup and task are created only when a captured file
                            // exists, but state 4 is entered either way.
                            if (mFile[0] != null && mFile[0].exists()) {
                                new UploadPopupWindow(mContext, mFile[0].getAbsolutePath(), mCameraView);
                                TaskManager.getInstance().addTask(UploadUtils.createUploadRunnable(mFile, CameraActivity.this, 0, mtype));
                            }
                        }
                        setButtonState(4);
                        UmengAnalytics.onEvent("main_005_click");
                    }

                }
            }

            break;
            case R.id.bt_take_photo:

                // If the camera is not open, a tap only starts it and the picture is taken on a
                // later tap. The image bytes arrive through mCallback.onPictureTaken.
                if (mCameraView != null) {
                    if (mCameraView.isCameraOpened()) {
                        try {
                            mCameraView.takePicture();
                        } catch (Exception e) {
                            AppLogger.logErrorTagged("takePicture", e.toString());
                        }
                    } else {
                        mCameraView.start();
                    }
                }

                UmengAnalytics.onEvent("main_004_click");
                break;

            // Tapping either the radio button or its row selects the type. Each of the three
            // branches leaves exactly one radio checked and its label white.
            case R.id.rb_type_1:
            case R.id.ll_type_1:
                mtype1.setChecked(true);
                mtype2.setChecked(false);
                mtype3.setChecked(false);
                mtype = 1;
                mtv_type1.setTextColor(getResources().getColor(R.color.white));
                mtv_type2.setTextColor(getResources().getColor(R.color.common_333333));
                mtv_type3.setTextColor(getResources().getColor(R.color.common_333333));
                UmengAnalytics.onEvent("main_008_click");
                break;
            case R.id.rb_type_2:
            case R.id.ll_type_2:
                mtype1.setChecked(false);
                mtype2.setChecked(true);
                mtype3.setChecked(false);
                mtype = 2;
                mtv_type1.setTextColor(getResources().getColor(R.color.common_333333));
                mtv_type2.setTextColor(getResources().getColor(R.color.white));
                mtv_type3.setTextColor(getResources().getColor(R.color.common_333333));
                UmengAnalytics.onEvent("main_009_click");
                break;
            case R.id.rb_type_3:
            case R.id.ll_type_3:
                mtype1.setChecked(false);
                mtype2.setChecked(false);
                mtype3.setChecked(true);
                mtype = 3;
                mtv_type1.setTextColor(getResources().getColor(R.color.common_333333));
                mtv_type2.setTextColor(getResources().getColor(R.color.common_333333));
                mtv_type3.setTextColor(getResources().getColor(R.color.white));
                UmengAnalytics.onEvent("main_010_click");
                break;


            default:
                break;

        }
    }

    @Override
    public void onTaskResult(int taskId, Object extParam, BaseBean response) {
        super.onTaskResult(taskId, extParam, response);
    }

    private void getOrderProducts() {
    }

    @Override
    public void uploadFailure(BaseBean result, Object extParam) {
        dismissProgressDialog();
        showToast(result.getMsg());
        setButtonState(3);
        OnAiLoadListener.loadfinishListener.aiLoadfinish();
    }

    @Override
    public void uploadSuccessful(BaseBean result, Object extParam) {
        dismissProgressDialog();
        final UploadPicBean uploadPicBean = (UploadPicBean) result;
        if (uploadPicBean.isStatusSuccess()) {
            AppLogger.logInfoTagged(TAG, uploadPicBean.getData().getImageUrl());
            // The delayed check in setButtonState(3) reads this flag.
            PrefUtil.putBoolean("key_show_rice", uploadPicBean.getData().isShowRice());
            final Intent intent = new Intent(mContext, AiResultSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("AI_RESULT", uploadPicBean.getData());
            intent.putExtras(bundle);
            // This keeps a minimum gap before leaving the screen. If the upload returns 800 ms
            // after confirm, the new screen opens 1500 ms later, about 2300 ms after confirm. If
            // it returns at 2500 ms, it opens at once.
            if (System.currentTimeMillis() - mSubmitTime < 2000) {
                new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OnAiLoadListener.loadfinishListener.aiLoadfinish();
                        startActivity(intent);
                        finish();
                    }
                }, 1500);

            } else {
                OnAiLoadListener.loadfinishListener.aiLoadfinish();
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void uploadFileNotExist(String path, Object extParam) {
        dismissProgressDialog();
    }


}

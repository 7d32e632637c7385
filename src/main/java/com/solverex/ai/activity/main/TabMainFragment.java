/*
 * Runs the main tab of the app: it checks for a newer app build, gets a guest token, loads home
 * data, and connects a Bluetooth body-fat scale so that measurements are uploaded. Home data
 * arrives over the network, is posted on the event bus, and comes back to this same instance,
 * which stores it in homeData and may request the user's body data. Body data fills the user
 * profile, which is pushed to the scale once the binder is bound and the device is connected.
 * Readings from either scale callback pass through swithDevice to uploadBodyfat, and the server
 * reply is posted on the bus again. The homeData, user, adc, mbinder and saved-address preference
 * are shared across these paths, and each network reply is routed by its task ID in onTaskResult.
 */
package com.solverex.ai.activity.main;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solverex.ai.R;
import com.solverex.ai.activity.my.BindMobileActivity;
import com.solverex.ai.activity.my.BodyDataActivity;
import com.solverex.ai.bodyfat.bleprofile.BleProfileServiceReadyActivity;
import com.solverex.ai.bodyfat.entity.BodyFatData;
import com.solverex.ai.bodyfat.entity.AicareUserProfile;
import com.solverex.ai.bodyfat.entity.WeightData;
import com.solverex.ai.bodyfat.utils.AicareBleConfig;
import com.solverex.ai.bodyfat.scale.WBYService;
import com.solverex.ai.common.download.ApkDownloadService;
import com.solverex.ai.http.NetworkDetector;
import com.solverex.ai.http.NetworkStatusListener;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.BodyDataBean;
import com.solverex.ai.task.bean.HomeBean;
import com.solverex.ai.task.bean.TouristsBean;
import com.solverex.ai.task.bean.UpdateBean;
import com.solverex.ai.task.bean.UploadFatDataBean;
import com.solverex.ai.task.bean.WxOAuthBean;
import com.solverex.ai.util.ToastUtils;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.UmengAnalytics;
import com.solverex.ai.util.CameraUtils;
import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.PrefUtil;
import com.solverex.ai.util.StringUtils;
import com.solverex.ai.widget.dialog.CommonDialogUtils;
import com.solverex.ai.widget.dialog.CommonTextDialog;
import com.solverex.ai.widget.popwindow.WechatLoginPw;
import com.zenvano.hmblelib.BodyMetricsCalculator;
import com.zenvano.hmblelib.UserBody;
import com.solverex.ai.hmfat.DeviceNameMatcher;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Although it overrides fragment lifecycle methods, it inherits the Bluetooth service binding,
 * scanning and state callbacks from BleProfileServiceReadyActivity. It also acts as the click
 * listener, network listener and login auth listener for its own views.
 */
public class TabMainFragment extends BleProfileServiceReadyActivity implements View.OnClickListener, NetworkStatusListener, WechatLoginPw.AuthListener {
    // 版本检查间隔: 3天
    private static final long VERSION_CHECK_TIME_GAPS = 259200000L;
    /**
     * Created on each press of iv_fat while the user is not yet authorized; this instance is its
     * auth listener.
     */
    private WechatLoginPw mWechatLoginPw;
    /**
     * The profile sent to the scale. It starts with the defaults from initData() and is
     * overwritten field by field when a body-data reply (2010) arrives.
     */
    private AicareUserProfile user = null;
    /**
     * The last ADC value reported by the scale (result type 4 in onGetResult). It is used only
     * when greater than 100.
     */
    private int adc;
    /**
     * Counts the retries started by scanAgain, which stops retrying once this reaches 3.
     */
    int connectCount;
    /**
     * The address of the last device reported by a scan. It is sent with every upload, and it
     * stays null if no scan result has arrived in this instance.
     */
    private String deviceAddress;
    /**
     * One field is shared by the update dialog and the camera dialog. Their click listeners
     * dismiss through it, so it always refers to the dialog shown most recently.
     */
    private CommonTextDialog mDialog;
    /**
     * Stays null if the package lookup fails. In that case checkUpdate sends no request, so case
     * 2024 never reads a null value.
     */
    private PackageInfo mInfo;
    /**
     * Set in onServiceBinded and cleared in onServiceUnbinded. Delayed tasks re-check it because
     * it can change while they wait.
     */
    private WBYService.WBYBinder mbinder;
    private ImageView miv_main;
    /**
     * Null until the first home-data event arrives. The iv_fat click does nothing while it is
     * null.
     */
    HomeBean.Data homeData;
    private String TAG = "hmble";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false), because the fragment machinery adds it to the
        // container.
        return inflater.inflate(R.layout.tab_main_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView registers on the bus before any request is sent, so the home-data post that
        // those requests lead to has a subscriber.
        initView();
        checkUpdate();
        initData();
    }

    private void initData() {
        // The default profile, used until body data arrives. The 551 here is the same fallback
        // that case 2010 uses when no ADC above 100 is known.
        user = new AicareUserProfile(1, 2, 28, 170, 70, 551);
    }

    private void initView() {
        findViewById(R.id.iv_my).setOnClickListener(this);
        findViewById(R.id.bt_take_photo).setOnClickListener(this);
        findViewById(R.id.iv_fat).setOnClickListener(this);
        miv_main = (ImageView) findViewById(R.id.iv_main);
        // Both @Subscriber methods start receiving events here, including the events this class
        // posts itself. onDestroy unregisters.
        EventBus.getDefault().register(this);
        NetworkDetector.addListener(this);
        UmengAnalytics.onEvent("main_001_click");
    }

    /**
     * Sends the current version name and code. The reply is handled in case 2024 of onTaskResult.
     */
    private void checkUpdate() {
        try {
            mInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mInfo != null) {
            // After the response type, the arguments are key/value pairs, so they must stay in
            // pairs.
            requestAsync(2024, "Update/Android", "GET", UpdateBean.class,
                    "VName", mInfo.versionName + "",// 当前版本名称
                    "VCode", mInfo.versionCode + "");
        }
    }

    @Subscriber
    public void onEventReceive(HomeBean.Data data) {
        if ("GET_HOME_DATA".equals(data.getActionName())) {
            initData(data);
            getUserBodyData();
        }
    }

    @Subscriber
    public void onEventReceive(String action) {
        if ("REFRESH_HOME_DATA".equals(action)) {
            getHomePage();
        } else if ("DEVICE_STATE_TRY_CONNECTED".equals(action)) {
            scanOrConnect();
        } else if ("UNBIND_MAC_ADRESS".equals(action)) {
            stopScan();
            if (isDeviceConnected()) {
                mbinder.disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        // This undoes what initView registered, so the destroyed fragment gets no further bus or
        // network callbacks. It also stops any scan and connection it started.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            NetworkDetector.removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopScan();
        if (isDeviceConnected()) {
            mbinder.disconnect();
        }
    }

    private void getToken() {
        // A guest token is requested only when none is stored. Case 1012 saves it and then loads
        // the home page, so a fresh install goes from token, to home data, to the bus event.
        if (StringUtils.isEmpty(UserSession.getInstance().getToken())) {
            requestAsync(1012, "User/Tourists", "GET", TouristsBean.class);
        }
    }

    private void getHomePage() {
        // The reply (1002) is re-posted on the bus rather than applied directly.
        requestAsync(1002, "Home/Index", "GET", HomeBean.class, true);
    }

    private void getUserBodyData() {
        if (homeData != null) {
            // Body data is fetched only for an authorized user who already has body data on file.
            // Otherwise the default profile stays in use.
            if (homeData.isWxOAuth() && homeData.isHasBodyData()) {
                requestAsync(2010, "User/BodyData", "GET", BodyDataBean.class);
            }
        }
    }

    @Override
    public void onTaskResult(int taskID, Object requestParams, BaseBean bean) {
        super.onTaskResult(taskID, requestParams, bean);
        // Dismissed for every reply, because onAuth shows a progress dialog before its request.
        dismissProgressDialog();
        switch (taskID) {
            case 2024:
                if (bean.isStatusSuccess()) {
                    final UpdateBean.Data updateData = ((UpdateBean) bean).getData();
                    // A forced update always prompts. Otherwise the server build must be newer and
                    // more than 259200000 ms must have passed since the last prompt. For example,
                    // if the last prompt was 2 days ago, 172800000 is not greater than 259200000,
                    // so no dialog is shown.
                    if (updateData.isForce() ||  // 强制更新
                            (updateData.getVersioncode() > mInfo.versionCode // 版本号大于当前版本号
                                    && System.currentTimeMillis() - PrefUtil.getLong("key_version_check_time", 0L) > VERSION_CHECK_TIME_GAPS) // 大于更新间隔
                    ) {
                        // The time is saved when the dialog is shown, not when it is answered, so
                        // the gap counts from the last prompt. A forced prompt also resets it.
                        PrefUtil.putLong("key_version_check_time", System.currentTimeMillis());
                        // The server text contains the two characters backslash and n; replacing
                        // them turns them into real line breaks.
                        mDialog = CommonDialogUtils.showCommonDialogText(getActivity(), "发现新版本", updateData.getUpdateContent()
                                .replace("\\n", "\n"), "以后再说", "立即更新", true, true, false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // Declining a forced update logs the user out and closes the host
                                // activity, so the old build cannot go on being used.
                                if (updateData.isForce()) {
                                    UserSession.getInstance().logout();
                                    getActivity().finish();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // The download runs in a service, with the URL, a fixed
                                // notification id of 999 and the app name as its title.
                                Intent apkIntent = new Intent(mContext, ApkDownloadService.class);
                                apkIntent.putExtra("url", updateData.getUrl());
                                apkIntent.putExtra("notificationId", 999);
                                apkIntent.putExtra("name", getString(R.string.app_name));
                                mContext.startService(apkIntent);
                            }
                        });
                    }
                }
                break;
            case 1012:
                if (bean.isStatusSuccess()) {
                    TouristsBean data = (TouristsBean) bean;
                    // A guest token is saved with false. An authorized login in case 2020 saves
                    // with true.
                    UserSession.getInstance().saveLogin(data.getData().getToken(), false);
                    getHomePage();
                }
                break;
            case 1002:
                if (bean.isStatusSuccess()) {
                    HomeBean.Data data = ((HomeBean) bean).getData();
                    // The tag is what lets onEventReceive(HomeBean.Data) accept the post. This
                    // instance is subscribed too, so this post is also what sets homeData and
                    // requests body data.
                    data.setActionName("GET_HOME_DATA");
                    EventBus.getDefault().post(data);
                    PrefUtil.putString("KEY_BODY_FAT_HELP_URL", data.getBodyFatHelp());
                }
                break;
            case 1206:
                if (bean.isStatusSuccess()) {
                    // requestParams is the weight string that uploadBodyfat passes as the third
                    // argument to requestAsync. It is attached to the reply before the reply is
                    // posted to subscribers.
                    String params = (String) requestParams;
                    UploadFatDataBean.Data uploadData = ((UploadFatDataBean) bean).getData();
                    uploadData.setWeight(params);
                    uploadData.setEventActionsName("GET_BODYFAT_DATA_SUCCEED");
                    EventBus.getDefault().post(uploadData);
                } else {
                    AppLogger.logInfoTagged("bodyFat", bean.getMsg());
                }
                break;
            case 2010:
                if (bean.isStatusSuccess()) {
                    BodyDataBean.Data data = ((BodyDataBean) bean).getData();
                    // Values are clamped before use. Age 16 becomes 18 and age 25 stays 25. Gender
                    // 1 gives 1 and any other value gives 2. The ADC uses the value the scale
                    // reported only if it is above 100, otherwise 551.
                    user.setId(1);
                    user.setHeight(Integer.valueOf(data.getHeight()));
                    user.setAge(data.getAge() > 18 ? data.getAge() : 18);
                    user.setSex(Integer.valueOf(data.getGender()) == 1 ? 1 : 2);
                    user.setWeight(Integer.valueOf(data.getWeight()));
                    user.setAdc(adc > 100 ? adc : 551);
                    // Does nothing unless a binder is bound and a device is connected. Otherwise
                    // the updated profile waits for the next push (indication success or a live
                    // reading).
                    appdataToDevice();
                }
                break;
            case 2020:
                if (bean.isStatusSuccess()) {
                    WxOAuthBean data = (WxOAuthBean) bean;
                    // The user is now authorized, so the home page is reloaded to refresh
                    // homeData. The branches after this mirror the gating in the iv_fat click.
                    UserSession.getInstance().saveLogin(data.getData().getTouristsToken(), true);
                    getHomePage();
                    if (!data.getData().isHasBodyData()) {
                        toBodyDataActivity();
                    } else if (!data.getData().isMobileOAuth()) {
                        toBindMobile();
                    } else if (TextUtils.isEmpty(PrefUtil.getString("KEY_BLE_MAC_ADDRESS", ""))) {
                        Intent intent = new Intent(mContext, FirstConnectActivity.class);
                        intent.putExtra("WEBVIEW_URL", homeData.getBodyFatHelp());
                        startActivity(intent);
                    } else {
                        startConncet(PrefUtil.getString("KEY_BLE_MAC_ADDRESS", ""));
                        Intent intent = new Intent(mContext, DataAnalysisActivity.class);
                        intent.putExtra("CONNECT_STATUS", isDeviceConnected());
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void initData(HomeBean.Data data) {
        homeData = data;
        // Shows the slogan image without a placeholder.
        ImageLoaderHelper.displayImageNoPlaceholder(data.getSlogens().getImageUrl(), miv_main, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler attaches to the calling thread's looper, here the main thread. The token
        // check runs 500 ms after each resume and is not cancelled if the fragment pauses in the
        // meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getToken();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my:
                // The cast fails if the host is not MainActivity. The exception is caught and the
                // click is simply ignored.
                try {
                    ((MainActivity) getActivity()).openLeftDrawer();
                } catch (Exception e) {
                }
                break;
            case R.id.bt_take_photo:
                // The guest token is ensured before opening the camera, but the camera does not
                // wait for it.
                getToken();
                if (CameraUtils.isCameraAvailable()) {
                    startActivity(new Intent(mContext, CameraActivity.class));
                    UmengAnalytics.onEvent("main_002_click");
                } else {
                    // If the camera is unavailable, the user is offered the general system
                    // settings screen.
                    mDialog = CommonDialogUtils.showCommonDialogText(getActivity(), "", "相机权限已被禁止,请在权限管理中开启.现在设置?", "取消", "设置",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                }
                            });
                }
                break;
            case R.id.iv_fat:
                // Nothing happens until the first home data has arrived.
                if (homeData == null) {
                    return;
                }
                // Each step below is tried in order: authorization, then body data, then a bound
                // mobile number, then a saved scale. The user is sent to the first step that is
                // missing.
                if (!homeData.isWxOAuth()) {
                    // The popup reports its token through onAuth, which sends the request handled
                    // in case 2020.
                    mWechatLoginPw = new WechatLoginPw(getActivity(), -1);
                    mWechatLoginPw.setAuthListener(this);
                } else if (!homeData.isHasBodyData()) {
                    toBodyDataActivity();
                } else if (!homeData.isMobileOAuth()) {
                    toBindMobile();
                } else if (TextUtils.isEmpty(PrefUtil.getString("KEY_BLE_MAC_ADDRESS", ""))) {
                    Intent intent = new Intent(mContext, FirstConnectActivity.class);
                    intent.putExtra("WEBVIEW_URL", homeData.getBodyFatHelp());
                    startActivity(intent);
                    // Refreshes the scale profile in the background while the new screen opens.
                    getUserBodyData();
                } else {
                    startConncet(PrefUtil.getString("KEY_BLE_MAC_ADDRESS", ""));
                    Intent intent = new Intent(mContext, DataAnalysisActivity.class);
                    // Passes the connection state as it is at this moment, after startConncet has
                    // been called.
                    intent.putExtra("CONNECT_STATUS", isDeviceConnected());
                    startActivity(intent);
                    getUserBodyData();
                }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Whether the result comes from the enable-Bluetooth request or from request 102, the
            // scan starts only if Bluetooth is actually on.
            case REQUEST_ENABLE_BT:
                if (isBLEEnabled()) {
                    ToastUtils.showMessage(mContext, "请上秤测量，完成设备连接");
                    startScan();
                }
                break;
            case 102:
                if (isBLEEnabled()) {
                    ToastUtils.showMessage(mContext, "请上秤测量，完成设备连接");
                    startScan();
                }
                break;
        }
    }

    @Override
    protected void onServiceBinded(WBYService.WBYBinder binder) {
        mbinder = binder;
    }

    private void appdataToDevice() {
        // Precondition: a binder is bound and a device is connected; otherwise nothing is sent.
        // Scales whose saved name matches get a single profile update after 1 s. All others get a
        // version query at once, then syncUser at 1 s, syncDate at 2 s and updateUser at 3 s. The
        // delays keep that order, and each task re-reads mbinder because onServiceUnbinded can
        // clear it during the wait.
        if (this.mbinder != null && isDeviceConnected()) {
            showInfo("尝试更新用户资料");
            if (DeviceNameMatcher.matches(PrefUtil.getString("KEY_BLE_NAME", ""))) {
                new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mbinder != null)
                            mbinder.updataHMbleUser(user);
                    }
                }, 1000);
            } else {
                mbinder.queryBleVersion();
                new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mbinder != null)
                            mbinder.syncUser(user);
                    }
                }, 1000);
                new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mbinder != null)
                            mbinder.syncDate();
                    }
                }, 2000);
                new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mbinder != null)
                            mbinder.updateUser(user);
                    }
                }, 3000);

            }
        }
    }

    @Override
    protected void onServiceUnbinded() {
        mbinder = null;
    }

    @Override
    protected void getAicareDevice(BluetoothDevice aicareDevice, int rssi) {
        showInfo("name: " + aicareDevice.getName() + "; address: " + aicareDevice.getAddress());
        deviceAddress = aicareDevice.getAddress();
        if (TextUtils.isEmpty(PrefUtil.getString("KEY_BLE_MAC_ADDRESS", ""))) {
            startConncet(aicareDevice.getAddress());
        } else if (aicareDevice.getAddress().equals(PrefUtil.getString("KEY_BLE_MAC_ADDRESS", ""))) {
            startConncet(aicareDevice.getAddress());
        }
    }

    @Override
    protected void bluetoothStateOff() {
        super.bluetoothStateOff();
    }

    @Override
    protected void bluetoothStateOn() {
        super.bluetoothStateOn();
        // Restarts scanning whenever Bluetooth is switched back on.
        startScan();
    }

    @Override
    public void onStateChanged(String address, int aicareDevState) {
        // The connect and disconnect events are posted as plain strings for other subscribers.
        super.onStateChanged(address, aicareDevState);
        switch (aicareDevState) {
            case STATE_CONNECTED:
                showInfo(getString(R.string.state_connected, address));
                showToast(R.string.connect_device);
                EventBus.getDefault().post("DEVICE_STATE_CONNECTED");
                break;
            case STATE_DISCONNECTED:
                showInfo(getString(R.string.state_disconnected));
                EventBus.getDefault().post("DEVICE_STATE_DISCONNECTED");
                break;
            case STATE_SERVICES_DISCOVERED:
                showInfo(getString(R.string.state_service_discovered));
                break;
            case STATE_INDICATION_SUCCESS:
                showInfo(getString(R.string.state_indication_success));
                appdataToDevice();
                // The profile is pushed only at state 3, after indications succeed. address is
                // stored under the key that scanOrConnect, getAicareDevice and the click gating
                // read as the saved device.
                PrefUtil.putString("KEY_BLE_MAC_ADDRESS", address);
                break;
        }
    }

    private void showInfo(String msg) {
        AppLogger.logInfoTagged("BleTAG", msg);
    }

    @Override
    public void onError(String msg, int errorCode) {
        // Every error triggers a retry before it is logged and reported.
        scanAgain();
        showInfo(msg + " errorCode: " + errorCode);
        UmengAnalytics.reportBleError(errorCode + "");
    }

    /**
     * Retries only while fewer than 3 attempts have run and Bluetooth is on. At 10 ms it drops the
     * connection and stops the scan; at 200 ms it starts a new scan and increments the count. With
     * a count of 0, 1 or 2 a retry runs, and at 3 none does. The count rises only inside the 200
     * ms task, so two errors within that window both see the same value.
     */
    private void scanAgain() {
        showInfo(" connectCount: " + connectCount + " isBLEEnabled: " + isBLEEnabled());
        if (connectCount < 3 && isBLEEnabled()) {
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDeviceConnected()) {
                        mbinder.disconnect();
                    }
                    stopScan();
                }
            }, 10);
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScan();
                    connectCount++;
                }
            }, 200);
        }
    }

    private void scanOrConnect() {
        // The first branch reconnects directly when an address is saved. The second scans when
        // none is saved. The third asks to enable Bluetooth. If a device is already connected, all
        // three are skipped.
        if (!isDeviceConnected() && isBLEEnabled() && !TextUtils.isEmpty(PrefUtil.getString("KEY_BLE_MAC_ADDRESS", ""))) {
            startConncet(PrefUtil.getString("KEY_BLE_MAC_ADDRESS", ""));
        } else if (!isDeviceConnected() && isBLEEnabled()) {
            startScan();
        } else if (!isDeviceConnected()) {
            showBLEDialog();
        }
    }

    @Override
    public void onGetWeightData(WeightData weightData) {
        // Weight-only readings are logged and not uploaded.
        AppLogger.logDebugTagged("onGetWeightData", weightData.toString());
    }

    @Override
    public void onGetSettingStatus(AicareBleConfig.SettingStatus settingStatus) {
        AppLogger.logDebugTagged("onGetSettingStatus", "SettingStatus = " + settingStatus);
        // ERROR and TIME_OUT also trigger a retry, and LOW_VOLTAGE also shows a toast. Every other
        // status is only logged.
        switch (settingStatus) {
            case NORMAL:
                showInfo(getString(R.string.settings_status, getString(R.string.normal)));
                break;
            case LOW_POWER:
                showInfo(getString(R.string.settings_status, getString(R.string.low_power)));
                break;
            case LOW_VOLTAGE:
                showInfo(getString(R.string.settings_status, getString(R.string.low_voltage)));
                showToast(R.string.low_voltage);
                break;
            case ERROR:
                showInfo(getString(R.string.settings_status, getString(R.string.error)));
                scanAgain();
                break;
            case TIME_OUT:
                showInfo(getString(R.string.settings_status, getString(R.string.time_out)));
                scanAgain();
                break;
            case UNSTABLE:
                showInfo(getString(R.string.settings_status, getString(R.string.unstable)));
                break;
            case SET_UNIT_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.set_unit_success)));
                break;
            case SET_UNIT_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.set_unit_failed)));
                break;
            case SET_TIME_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.set_time_success)));
                break;
            case SET_TIME_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.set_time_failed)));
                break;
            case SET_USER_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.set_user_success)));
                break;
            case SET_USER_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.set_user_failed)));
                break;
            case UPDATE_USER_LIST_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.update_user_list_success)));
                break;
            case UPDATE_USER_LIST_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.update_user_list_failed)));
                break;
            case UPDATE_USER_SUCCESS:
                showInfo(getString(R.string.settings_status, getString(R.string.update_user_success)));
                break;
            case UPDATE_USER_FAILED:
                showInfo(getString(R.string.settings_status, getString(R.string.update_user_failed)));
                break;
            case NO_HISTORY:
                showInfo(getString(R.string.settings_status, getString(R.string.no_history)));
                break;
            case HISTORY_START_SEND:
                showInfo(getString(R.string.settings_status, getString(R.string.history_start_send)));
                break;
            case HISTORY_SEND_OVER:
                showInfo(getString(R.string.settings_status, getString(R.string.history_send_over)));
                break;
            case NO_MATCH_USER:
                showInfo(getString(R.string.settings_status, getString(R.string.no_match_user)));
                break;
            case ADC_MEASURED_ING:
                showInfo(getString(R.string.settings_status, getString(R.string.adc_measured_ind)));
                break;
            case ADC_ERROR:
                showInfo(getString(R.string.settings_status, getString(R.string.adc_error)));
                break;
            case UNKNOWN:
                showInfo(getString(R.string.settings_status, getString(R.string.unknown)));
                break;
        }
    }

    @Override
    public void onGetResult(int resultType, String result) {
        AppLogger.logDebugTagged("onGetResult", "index = " + resultType + "; result = " + result);
        // Types 0 to 4 are logged. Type 4 is parsed into adc, which the next body-data reply uses
        // to build the profile.
        switch (resultType) {
            case 0:
                showInfo(getString(R.string.ble_version, result));
                break;
            case 1:
                showInfo(getString(R.string.mcu_date, result));
                break;
            case 2:
                showInfo(getString(R.string.mcu_time, result));
                break;
            case 3:
                showInfo(getString(R.string.user_id, result));
                break;
            case 4:
                showInfo(getString(R.string.adc, result));
                adc = Integer.valueOf(result);
                break;
        }
    }

    @Override
    public void onGetFatData(boolean isHistory, BodyFatData fatData) {
        // History records are only logged. A live reading re-pushes the profile, is dropped if it
        // has an empty date, and otherwise is uploaded as a stabilized reading.
        if (isHistory) {
            showInfo(getString(R.string.history_data, fatData.toString()));
        } else {
            showInfo(getString(R.string.body_fat_data, fatData.toString()));
            if (isDeviceConnected()) {
                mbinder.updateUser(user);
            }
            if (TextUtils.isEmpty(fatData.getDate())) {
                return;
            }
            swithDevice(true, fatData, null, null);
        }
    }

    @Override
    public void onNetworkStatusChanged(boolean isAvailable, int networkType) {
    }

    @Override
    public void onGetHMFatData(boolean isStabilized, UserBody hMbleUser, BodyMetricsCalculator calculator) {
        // This path always goes through swithDevice with only the UserBody and calculator filled
        // in.
        showInfo("onGetHMFatData" + hMbleUser.toString());
        swithDevice(isStabilized, null, hMbleUser, calculator);
    }

    private void swithDevice(boolean isStabilized,
                             BodyFatData fatData, UserBody hMbleUser, BodyMetricsCalculator calculator) {
        // Exactly one of fatData or hMbleUser is non-null. Readings with zero body fat or zero
        // BMI, and any unstable reading, only show a tip. UserBody readings are checked only for
        // stability.
        if ((fatData != null && fatData.getBfr() == 0) || (fatData != null && fatData.getBmi() == 0) || !isStabilized) {
            showToast(R.string.test_tips);
        } else {
            // The fatData path builds the time by putting "20" in front of the scale's date and
            // adding a space and the time. The UserBody path sends 0 for skin fat and takes bone
            // mass from the calculator.
            if (fatData != null)
                uploadBodyfat(
                        fatData.getSequence(),
                        fatData.getWeight(), fatData.getBmi(),
                        fatData.getBfr(), fatData.getSfr(),
                        fatData.getUvi(), fatData.getRom(),
                        fatData.getBmr(), fatData.getBm(),
                        fatData.getVwc(), fatData.getBodyAge(),
                        fatData.getPp(), fatData.getNumber(), "20" + fatData.getDate()
                                + " " + fatData.getTime());
            else
                uploadBodyfat(
                        DeviceNameMatcher.toSequence(hMbleUser.getCreatetime()),
                        hMbleUser.getWeight(), hMbleUser.getBmi(),
                        hMbleUser.getFat(), 0,//皮下脂肪
                        hMbleUser.getVisceralfat(),//内脏脂肪
                        hMbleUser.getMuscle(), // 肌肉率
                        hMbleUser.getMbr(), // 基础代谢
                        calculator.boneMass(),//骨量
                        hMbleUser.getMoisture(), hMbleUser.getBodyage(),
                        hMbleUser.getProtein(), hMbleUser.getUserdateid(), hMbleUser.getCreatetime()
                );
        }
    }

    private void uploadBodyfat(String Sequence,
                               double weight, double bmi, double fat, double sfr,
                               double visfat, double rom, double bmr, double bm, double vwc,
                               double bodyAge, double pp, double number, String testTime) {
        // The third argument, the weight as text (70.0 becomes "70.0"), comes back as
        // requestParams in case 1206. Each metric is sent as its String.valueOf text under the
        // paired key.
        requestAsync(1206, "BodyFat/UploadData", weight + "", false, UploadFatDataBean.class,
                "Sequence", Sequence, // 厂家秤记录号
                "Weight", String.valueOf(weight),// 体重kg
                "Bmi", String.valueOf(bmi),
                "BodyFat", String.valueOf(fat), // 体脂%
                "SkinFat", String.valueOf(sfr),// 皮下脂肪%
                "VisceralFat", String.valueOf(visfat), // 内脏脂肪
                "MuscleRate", String.valueOf(rom), // 肌肉%
                "BaseMetabolismRate", String.valueOf(bmr), // 基础能量代谢
                "BoneQuality", String.valueOf(bm), // 骨量bone mass
                "WaterContent", String.valueOf(vwc), // 水分率 %VWC
                "BodyAge", String.valueOf(bodyAge), // 身体年龄
                "Protein", String.valueOf(pp),
                "Number", String.valueOf(number),
                "TestTime", testTime,
                "deviceAddress", deviceAddress);
    }

    @Override
    public void onAuth(String accessToken, String openId, int type) {
        // The progress dialog stays up until onTaskResult dismisses it when the reply for task
        // 2020 arrives.
        showProgressDialog();
        requestAsync(2020, "User/WxOAuth", type, "POST", WxOAuthBean.class,
                "access_token", accessToken, "openId", openId);
    }

    private void toBodyDataActivity() {
        Intent intent = new Intent(getContext(), BodyDataActivity.class);
        // SOURCE 1 is passed to the body-data screen opened from this tab.
        intent.putExtra("SOURCE", 1);
        startActivity(intent);
    }

    private void toBindMobile() {
        startActivity(new Intent(getContext(), BindMobileActivity.class));
    }
}

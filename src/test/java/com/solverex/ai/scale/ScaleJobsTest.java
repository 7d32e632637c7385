/*
 * End-to-end tests of the body-fat scale flow, from the home screen's iv_fat button through the
 * WeChat login popup, body data, mobile binding, first connection, analysis, history and the help
 * page. Each test sets up a user on the API server through api() before launching the app, so the
 * screens load a prepared account. The static token ties these calls together: home() or the gate
 * test sets it, and bodyData, bindMobile, upload and the queries read it. ScaleStandIn plays a
 * Bluetooth scale, and AppHost.pass advances scheduler time so scans, timers and countdowns run.
 * The helpers are package-visible because ScaleRulesTest reuses them.
 */
package com.solverex.ai.scale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.solverex.ai.R;
import com.solverex.ai.activity.main.DataAnalysisActivity;
import com.solverex.ai.activity.main.FirstConnectActivity;
import com.solverex.ai.activity.main.HtmlActivity;
import com.solverex.ai.activity.my.BindMobileActivity;
import com.solverex.ai.activity.my.BodyDataActivity;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.util.PrefUtil;
import com.solverex.ai.widget.popwindow.WechatLoginPw;
import com.solverex.ai.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

import apistub.ApiServer;
import host.AppHost;
import host.ScaleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The body-fat scale, from the home screen's iv_fat through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest {
    /**
     * The scale's address. Saving it under KEY_BLE_MAC_ADDRESS is what makes iv_fat go to the
     * analysis screen instead of the first-connect screen.
     */
    static final String MAC = "C8:B2:1E:00:00:01";
    static final String MOBILE = "13800138000";
    /**
     * Must be set by home() or by a test before any helper that calls api() as the user. It is
     * static so the helpers and ScaleRulesTest share the same user.
     */
    static String token;

    @Test
    public void gateAsksWeChatThenBodyDataMobileAndScale() {
        // A fresh server means the launch below finds no body data, mobile or scale for the user,
        // so the gate starts at its first step.
        ApiServer.reset();
        Activity home = AppHost.launch().get();
        AppHost.settle();
        home.findViewById(R.id.iv_fat).performClick();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pw instanceof WechatLoginPw && pw.isShowing());
        pw.getContentView().findViewById(R.id.widget_pw_wechat_auth).performClick();
        AppHost.settle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BodyDataActivity.class.getName(), next.getComponent().getClassName());
        // SOURCE is 1 when body data is reached through this gate; the profile path in
        // ScaleRulesTest sends no SOURCE and expects no onward screen.
        assertEquals(1, next.getIntExtra("SOURCE", 0));
        // The WeChat authorisation has signed in a new user, so the server-side helpers below must
        // act on this token.
        token = UserSession.getInstance().getToken();
        bodyData();
        // Each later gate step needs the home data refreshed, which gate() does before tapping.
        assertEquals(BindMobileActivity.class.getName(), gate(home).getComponent().getClassName());
        bindMobile();
        next = gate(home);
        assertEquals(FirstConnectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("WEBVIEW_URL").endsWith("BodyFatHelp.html"));
        PrefUtil.putString("KEY_BLE_MAC_ADDRESS", MAC);
        next = gate(home);
        assertEquals(DataAnalysisActivity.class.getName(), next.getComponent().getClassName());
        // CONNECT_STATUS is false here because no scale is connected yet.
        assertFalse(next.getBooleanExtra("CONNECT_STATUS", true));
    }

    @Test
    public void bodyDataIsPickedOnWheelsAndSaved() {
        // With no body data on the server, iv_fat opens BodyDataActivity.
        Activity home = home(false, false);
        home.findViewById(R.id.iv_fat).performClick();
        Activity body = AppHost.follow(home).get();
        TextView height = body.findViewById(R.id.tv_height);
        assertEquals("请选择", height.getText().toString());
        View save = body.findViewById(R.id.widget_titlebar_operation);
        save.performClick();
        // Saving with nothing picked reports the first missing field. After sex and height are
        // picked, the next save reports the missing weight, so the checks run in field order.
        assertEquals(" 请选择性别", AppHost.toast());
        pick(body, R.id.ll_sex, 0);
        pick(body, R.id.ll_height, 1);
        save.performClick();
        assertEquals("请选择体重", AppHost.toast());
        pick(body, R.id.ll_weight, 0);
        pick(body, R.id.ll_birthday, 0);
        // Picking one row below the centre moves the height wheel one step, to 171.
        assertEquals("171cm", height.getText().toString());
        save.performClick();
        AppHost.settle();
        assertEquals(BindMobileActivity.class.getName(), shadowOf(body).getNextStartedActivity().getComponent().getClassName());
        assertTrue(body.isFinishing());
        // fields keeps the names in the order given because it uses a LinkedHashMap, so this
        // string comparison is stable.
        assertEquals("{gender=1, height=171, weight=60, birthday=1980}", String.valueOf(fields(api(token, "User/BodyData"),
                "gender", "height", "weight", "birthday")));
    }

    @Test
    public void mobileIsBoundWithTheSmsCode() {
        Activity home = home(true, false);
        home.findViewById(R.id.iv_fat).performClick();
        Activity bind = AppHost.follow(home).get();
        TextView mobile = bind.findViewById(R.id.et_mobile);
        TextView code = bind.findViewById(R.id.et_verify);
        TextView getCode = bind.findViewById(R.id.tv_get_verify);
        View sure = bind.findViewById(R.id.btn_sure);
        // Dropping the first digit leaves 10 digits, too short for the confirm button to become
        // enabled even with a code typed.
        mobile.setText(MOBILE.substring(1));
        code.setText("0000");
        assertFalse(sure.isEnabled());
        mobile.setText(MOBILE);
        assertTrue(sure.isEnabled());
        getCode.performClick();
        AppHost.settle();
        // Requesting a code starts a countdown; the link shows the remaining seconds and cannot be
        // clicked until it ends.
        assertTrue(getCode.getText().toString().endsWith("秒后重新发送"));
        assertFalse(getCode.isClickable());
        String sms = ApiServer.smsCode(MOBILE);
        // The wrong code is picked so it is sure to differ from the one the server issued.
        code.setText(sms.equals("0000") ? "1111" : "0000");
        sure.performClick();
        AppHost.settle();
        assertEquals("验证码错误", AppHost.toast());
        code.setText(sms);
        sure.performClick();
        AppHost.settle();
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(FirstConnectActivity.class.getName(), next.getComponent().getClassName());
        // After 60000 ms of scheduler time the countdown has run out and the link text is reset.
        AppHost.pass(60000);
        assertEquals("发送验证码", getCode.getText().toString());
    }

    @Test
    public void scaleReadingIsUploadedAndOpensTheAnalysis() {
        ScaleStandIn scale = new ScaleStandIn("AC-Scale", MAC);
        Activity first = firstConnect().get();
        // The scale advertises, and 4000 ms lets the app scan, connect and save the scale's
        // address.
        scale.advertise();
        AppHost.pass(4000);
        assertEquals(MAC, PrefUtil.getString("KEY_BLE_MAC_ADDRESS", ""));
        // At least one command the app wrote to the scale must carry these bytes at these offsets.
        assertTrue(scale.received.stream().anyMatch(c -> c[1] == (byte) 0xFB && c[5] == (byte) 170));
        scale.measure(72.5, 21.3);
        TextView weight = first.findViewById(R.id.tv_weight);
        assertTrue(AppHost.await(() -> "72.5".contentEquals(weight.getText())));
        // The analysis screen opens only after a further 3000 ms have passed.
        AppHost.pass(3000);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(DataAnalysisActivity.class.getName(), next.getComponent().getClassName());
        // The server was reset in home(), so this first reading is stored as record 1.
        assertEquals(1, next.getIntExtra("DATA_ID", 0));
        assertEquals("72.5", fields(api(token, "BodyFat/DataDetail", "dataId", "1"), "weight").get("weight"));
    }

    @Test
    public void analysisShowsGradesChangesAndDeletesAndUnbinds() {
        ScaleStandIn scale = new ScaleStandIn("AC-Scale", MAC);
        Activity home = home(true, true);
        // Two readings, 70.0 then 72.5, so the analysis shows the latest, a 2.5 kg change and the
        // upward arrow.
        upload(70.0, 25.0);
        upload(72.5, 21.3);
        PrefUtil.putString("KEY_BLE_MAC_ADDRESS", MAC);
        home.findViewById(R.id.iv_fat).performClick();
        Activity analysis = AppHost.follow(home).get();
        TextView title = analysis.findViewById(R.id.tv_title);
        TextView last = analysis.findViewById(R.id.tv_last_status);
        assertEquals("星禾体脂秤已连接", title.getText().toString());
        assertEquals("72.5", text(analysis, R.id.tv_weight));
        assertEquals("2.5kg", text(analysis, R.id.tv_last));
        TextView fat = analysis.findViewById(R.id.bau_fat).findViewById(R.id.widget_bau_grade);
        assertEquals("偏高", fat.getText().toString());
        assertEquals(analysis.getResources().getColor(R.color.common_f9a250), fat.getCurrentTextColor());
        assertEquals(analysis.getResources().getDrawable(R.drawable.date_icon_up).getConstantState(),
                last.getCompoundDrawables()[2].getConstantState());
        // After the scale disconnects, the title changes to the not-connected text without
        // reopening the screen.
        scale.disconnect();
        AppHost.settle();
        assertEquals("星禾体脂秤未连接", title.getText().toString());
        // Deleting the latest record leaves 70.0 as the latest reading, and the arrow changes to
        // the downward icon.
        confirm(analysis, R.id.tv_delete);
        assertEquals("70.0", text(analysis, R.id.tv_weight));
        assertEquals(analysis.getResources().getDrawable(R.drawable.date_icon_down).getConstantState(),
                last.getCompoundDrawables()[2].getConstantState());
        confirm(analysis, R.id.tv_delete);
        // With no records left, the weight shows "--" and the fat grade is hidden.
        assertEquals("--", text(analysis, R.id.tv_weight));
        assertEquals(View.INVISIBLE, fat.getVisibility());
        home.findViewById(R.id.iv_fat).performClick();
        analysis = AppHost.follow(home).get();
        assertEquals("星禾体脂秤已连接", text(analysis, R.id.tv_title));
        confirm(analysis, R.id.tv_unbind);
        // The default "x" proves the saved address was set to the empty string rather than
        // removed.
        assertEquals("", PrefUtil.getString("KEY_BLE_MAC_ADDRESS", "x"));
        assertFalse(scale.isConnected());
    }

    @Test
    public void historyPagesByTwentyAndDeletesTheSelection() {
        Activity home = home(true, true);
        for (int i = 1; i <= 45; i++) {
            // 45 readings, 60.1 to 64.5 kg, each 0.1 kg heavier than the last.
            upload(60 + i / 10.0, 20);
        }
        PrefUtil.putString("KEY_BLE_MAC_ADDRESS", MAC);
        home.findViewById(R.id.iv_fat).performClick();
        Activity analysis = AppHost.follow(home).get();
        analysis.findViewById(R.id.tv_history).performClick();
        // Peeking leaves the intent in the queue for AppHost.follow, and the same intent is needed
        // later to deliver the result.
        Intent toHistory = shadowOf(analysis).peekNextStartedActivity();
        Activity history = AppHost.follow(analysis).get();
        ListView list = history.findViewById(R.id.xlv_data_history);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(20, adapter.getWrappedAdapter().getCount());
        loadMore(list);
        loadMore(list);
        // Pages of 20: one initial page plus two load-mores gives 20 + 20 + 5 = 45. The short last
        // page hides the footer.
        assertEquals(45, adapter.getWrappedAdapter().getCount());
        assertEquals(View.GONE, footer(list).getVisibility());
        TextView manage = history.findViewById(R.id.widget_titlebar_operation);
        manage.performClick();
        assertEquals("删除", manage.getText().toString());
        adapter.getView(1, null, list).findViewById(R.id.ll_item).performClick();
        adapter.getView(2, null, list).findViewById(R.id.ll_item).performClick();
        confirm(history, R.id.widget_titlebar_operation);
        // Row 1 now shows 64.3, so the two picked rows were the newest, 64.5 and 64.4.
        assertEquals("64.3", text(adapter.getView(1, null, list), R.id.tv_weight));
        assertEquals("管理", manage.getText().toString());
        history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back after a delete finishes with result code 4; passing that result to the analysis
        // screen makes it reload its latest reading.
        assertEquals(4, shadowOf(history).getResultCode());
        shadowOf(analysis).receiveResult(toHistory, 4, null);
        AppHost.settle();
        assertEquals("64.3", text(analysis, R.id.tv_weight));
    }

    @Test
    public void howToUseOpensTheHelpPage() {
        Activity first = firstConnect().get();
        first.findViewById(R.id.tv_how_use).performClick();
        // The help link closes the first-connect screen and opens HtmlActivity on the help page.
        assertTrue(first.isFinishing());
        Activity html = AppHost.follow(first).get();
        assertTrue(html instanceof HtmlActivity);
        String url = shadowOf((android.webkit.WebView) html.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertTrue(url.endsWith("BodyFatHelp.html"));
    }

    /** Home, signed in as a WeChat user with body data and a bound mobile as asked. */
    static Activity home(boolean withBodyData, boolean withMobile) {
        // Resets the server and registers a tourist user, then links WeChat with an openId derived
        // from the token so every call gets a distinct one. Body data and the mobile are added
        // before launch so the home screen loads them on its first refresh.
        ApiServer.reset();
        AppHost.device();
        token = fields(api("", "User/Tourists"), "token").get("token");
        api(token, "User/WxOAuth", "access_token", "wx_token", "openId", "wx_" + token);
        if (withBodyData) {
            bodyData();
        }
        if (withMobile) {
            bindMobile();
        }
        UserSession.getInstance().saveLogin(token, true);
        Activity home = AppHost.launch().get();
        AppHost.settle();
        return home;
    }

    /** FirstConnectActivity, opened by iv_fat for a user with everything but a saved scale. */
    static ActivityController<? extends Activity> firstConnect() {
        // Body data and mobile are set but no scale address is saved, so iv_fat leads to
        // FirstConnectActivity. The controller is returned so a caller can drive the activity's
        // lifecycle.
        Activity home = home(true, true);
        home.findViewById(R.id.iv_fat).performClick();
        return AppHost.follow(home);
    }

    static void bodyData() {
        // These values are what the profile test expects to see prefilled: 1990, 170 cm, 70 kg and
        // gender 1.
        api(token, "User/UpdateBodyData", "birthday", "1990", "gender", "1", "height", "170", "weight", "70");
    }

    static void bindMobile() {
        // The SMS request returns a vToken, and validation needs that vToken together with the
        // code the server issued for MOBILE.
        String vToken = fields(api(token, "User/BindMobile_GetSms", "mobile", MOBILE), "vToken").get("vToken");
        api(token, "User/BindMobile_Validate", "mobile", MOBILE, "vCode", ApiServer.smsCode(MOBILE), "vToken", vToken);
    }

    static void upload(double weight, double fat) {
        // Every field except weight and fat is fixed, including the test time, so tests vary only
        // the two values they check.
        api(token, "BodyFat/UploadData", "Weight", "" + weight, "Bmi", "24.2", "BodyFat", "" + fat, "MuscleRate", "45",
                "VisceralFat", "8", "WaterContent", "58", "BoneQuality", "2.9", "TestTime", "2024-05-06 07:08:09");
    }

    /** The home data refreshes (as the body-data and mobile screens ask), then iv_fat is tapped. */
    static Intent gate(Activity home) {
        // The posted string makes the home screen reload the user's state from the server. Without
        // it, the tap would still use the state loaded at launch.
        EventBus.getDefault().post("REFRESH_HOME_DATA");
        AppHost.settle();
        home.findViewById(R.id.iv_fat).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens a wheel dialog, taps the item {@code below} rows under the centre, then confirms. */
    static void pick(Activity activity, int row, int below) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.widget_wheel);
        // The tap lands 2.5 row heights down, plus one row per step of below. With rows 50 px
        // high, below 0 gives y = 125 and below 1 gives y = 175.
        float y = wheel.getChildAt(0).getLayoutParams().height * (2.5f + below);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        dialog.findViewById(R.id.widget_wheel_ok).performClick();
    }

    /** Clicks the view, then the confirming button of the dialog it opens. */
    static void confirm(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_right).performClick();
        AppHost.settle();
    }

    static View footer(ListView list) {
        // The list's last adapter item wraps the load-more footer, whose first child is the view
        // tests check and click.
        return ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    static void loadMore(ListView list) {
        footer(list).performClick();
        AppHost.settle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A call to the API stand-in as the given user. */
    static String api(String token, String path, String... kv) {
        return AppHost.api(token, path, null, kv);
    }

    /** The named fields of a reply's data, as text. */
    static Map<String, String> fields(String json, String... names) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String name : names) {
            // The reply is parsed once per name and each field is read from its data object. A
            // missing field returns null from get, so getAsString then throws.
            m.put(name, JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").get(name).getAsString());
        }
        return m;
    }
}

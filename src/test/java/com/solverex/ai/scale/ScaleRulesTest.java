/*
 * Tests of the rules the body-fat jobs depend on: how AicareBleConfig parses scale frames, how
 * DeviceNameMatcher matches names and builds sequences, and the error paths of the app's screens.
 * They cover the WeChat auth callback walking the same gate order as a tap, Bluetooth turned off,
 * readings with zero fat being rejected, a renamed saved scale, and history paging, refresh and
 * selection under server failures. The screen tests reuse ScaleJobsTest's helpers and its static
 * token, so each one first calls home() or sets the token itself. parse and frame build
 * checksummed frames so the parser tests can state their input as plain values.
 */
package com.solverex.ai.scale;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.DataAnalysisActivity;
import com.solverex.ai.activity.main.FirstConnectActivity;
import com.solverex.ai.activity.main.TabMainFragment;
import com.solverex.ai.activity.my.BindMobileActivity;
import com.solverex.ai.activity.my.BodyDataActivity;
import com.solverex.ai.bodyfat.utils.AicareBleConfig;
import com.solverex.ai.hmfat.DeviceNameMatcher;
import com.solverex.ai.util.PrefUtil;
import com.solverex.ai.widget.exlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import apistub.ApiServer;
import host.AppHost;
import host.ScaleStandIn;

import static com.solverex.ai.scale.ScaleJobsTest.MAC;
import static com.solverex.ai.scale.ScaleJobsTest.api;
import static com.solverex.ai.scale.ScaleJobsTest.fields;
import static com.solverex.ai.scale.ScaleJobsTest.footer;
import static com.solverex.ai.scale.ScaleJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the body-fat jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScaleRulesTest {
    /**
     * The toast shown when a reading is rejected and nothing is uploaded.
     */
    private static final String TEST_TIPS = "测量数据不稳定，请重新上秤测量";

    @Test
    public void aicareFramesParseAndBadFramesGiveNothing() {
        // The expected strings pin exactly what each well-formed frame parses to, including an
        // unknown settings value mapping to UNKNOWN.
        assertEquals("{WEIGHT_DATA=WeightData{stable=true, weight=72.5}}", parse(1, 1, 0x02, 0xD5).toString());
        assertEquals("{SETTINGS_STATUS=SET_USER_SUCCESS}", parse(2, 10).toString());
        assertEquals("{SETTINGS_STATUS=UNKNOWN}", parse(2, 99).toString());
        assertEquals("{ADC=543}", parse(3, 4, 0x02, 0x1F, 0).toString());
        byte[] badSum = frame(1, 1, 0x02, 0xD5);
        // In this six-byte frame, index 5 is the checksum, so incrementing it breaks the sum and
        // the parser returns an empty map.
        badSum[5]++;
        byte[] badHead = frame(1, 1, 0x02, 0xD5);
        badHead[0] = 0x55;
        assertTrue(AicareBleConfig.parseData(badSum).isEmpty());
        assertTrue(AicareBleConfig.parseData(badHead).isEmpty());
        // A frame one value short also gives an empty map.
        assertTrue(parse(1, 1, 0x02).isEmpty());
        int[] second = {5, 0, 29, 0x02, 0x3E, 30, 0, 140, 24, 5, 6, 7, 8, 9};
        // On its own, this frame gives nothing. After the frame on the next line, the same bytes
        // yield a full BodyFatData, so the parser keeps the first part between calls.
        assertTrue(parse(second).isEmpty());
        assertTrue(parse(4, 0, 0, 7, 1, 0x02, 0xD5, 0, 251, 0, 213, 0, 170, 7, 1, 0xC2, 0x05, 0xDC).isEmpty());
        assertEquals("{BODY_FAT_DATA=BodyFatData{sequence=7, number=1, weight=72.5, bmi=25.1, bfr=21.3, sfr=17.0, "
                + "uvi=7, rom=45.0, bmr=1500, bm=2.9, vwc=57.4, bodyAge=30, pp=14.0, date=24-05-06, time=07:08:09}}",
                parse(second).toString());
        // The result is ignored; this call only sets the parser state for the history frame that
        // follows.
        parse(4, 1, 0, 8, 1, 0x02, 0xD5, 0, 251, 0, 213, 0, 170, 7, 1, 0xC2, 0x05, 0xDC);
        assertEquals("", ((com.solverex.ai.bodyfat.entity.BodyFatData) parse(5, 1, 29, 0x02, 0x3E, 30, 0, 140, 0, 0, 0, 7, 8, 9)
                .get("HISTORY_DATA")).getDate());
        // A lowercase name is accepted, a name merely containing the letters is not, and null
        // returns false instead of throwing.
        assertTrue(DeviceNameMatcher.matches("hm-fat") && !DeviceNameMatcher.matches("AHM") && !DeviceNameMatcher.matches(null));
        // Separators are removed: "2024-05-06 07:08:09" becomes "20240506070809".
        assertEquals("20240506070809", DeviceNameMatcher.toSequence("2024-05-06 07:08:09"));
    }

    @Test
    public void weChatReplyWalksTheSameGateOrder() {
        ApiServer.reset();
        AppHost.device();
        // The token is stored on ScaleJobsTest so its bodyData and bindMobile helpers act on this
        // user.
        ScaleJobsTest.token = fields(api("", "User/Tourists"), "token").get("token");
        api(ScaleJobsTest.token, "User/WxOAuth", "access_token", "wx_token", "openId", "wx_rules");
        ScaleJobsTest.bodyData();
        Activity home = AppHost.launch().get();
        AppHost.settle();
        // The WeChat reply is delivered to the home tab fragment directly, skipping the login
        // popup.
        TabMainFragment tab = (TabMainFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_tab_main);
        // Each auth call settles and returns the next started screen, which follows the same order
        // as the iv_fat gate.
        assertEquals(BindMobileActivity.class.getName(), auth(tab, home).getComponent().getClassName());
        ScaleJobsTest.bindMobile();
        Intent next = auth(tab, home);
        assertEquals(FirstConnectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("WEBVIEW_URL").endsWith("BodyFatHelp.html"));
        PrefUtil.putString("KEY_BLE_MAC_ADDRESS", MAC);
        assertEquals(DataAnalysisActivity.class.getName(), auth(tab, home).getComponent().getClassName());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndZeroFatIsNotUploaded() {
        ScaleStandIn scale = new ScaleStandIn("AC-Scale", MAC);
        // Bluetooth is off before the home screen starts, so iv_fat must ask for it to be turned
        // on instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity home = ScaleJobsTest.home(true, true);
        home.findViewById(R.id.iv_fat).performClick();
        AppHost.follow(home);
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // Only the low 16 bits are compared, so any bits set above them in the code do not affect
        // the check.
        assertEquals(47, ask.requestCode & 0xFFFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Turning the adapter on before sending RESULT_OK matches what the app then checks, and it
        // answers with the step-on-the-scale toast.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("请上秤测量，完成设备连接", AppHost.toast());
        scale.advertise();
        AppHost.pass(4000);
        // A reading with zero fat is rejected with TEST_TIPS, and the server list stays empty.
        scale.measure(70, 0);
        AppHost.settle();
        assertEquals(TEST_TIPS, AppHost.toast());
        assertEquals(0, records());
    }

    @Test
    public void hmScaleRejectsAnUnfinishedReadingAndUploadsAFinishedOne() {
        ScaleStandIn scale = new ScaleStandIn("HM-BodyFat", MAC);
        ActivityController<? extends Activity> connect = ScaleJobsTest.firstConnect();
        Activity first = connect.get();
        scale.advertise();
        AppHost.pass(2000);
        // The app must have written a command with these bytes at these offsets within 2000 ms of
        // the advertisement.
        assertTrue(scale.received.stream().anyMatch(c -> c[0] == (byte) 0xF5 && c[1] == 1 && c[4] == (byte) 170));
        scale.measure(68, 0);
        AppHost.settle();
        assertEquals(TEST_TIPS, AppHost.toast());
        assertEquals(0, records());
        // The same weight with a non-zero fat value is shown and stored as the only record.
        scale.measure(68, 20);
        TextView weight = first.findViewById(R.id.tv_weight);
        assertTrue(AppHost.await(() -> "68.0".contentEquals(weight.getText())));
        assertEquals(1, records());
        // Left before its three seconds are up, the screen opens no analysis.
        first.onBackPressed();
        // Backing out and destroying the activity before 3000 ms have passed must cancel the
        // delayed start of the analysis screen.
        connect.pause().stop().destroy();
        AppHost.pass(3000);
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void savedScaleWithAnotherNameAndWithoutFfb0IsLeftAlone() {
        ScaleStandIn scale = new ScaleStandIn("HM-BodyFat", MAC);
        // The device name is changed after the scale is created, while its address still matches
        // the saved one.
        shadowOf(scale.device).setName("Scale");
        Activity home = ScaleJobsTest.home(true, true);
        PrefUtil.putString("KEY_BLE_MAC_ADDRESS", MAC);
        home.findViewById(R.id.iv_fat).performClick();
        AppHost.follow(home);
        AppHost.pass(2000);
        assertTrue(scale.isConnected());
        // The app connects to the saved address but writes no command to the scale.
        assertTrue(scale.received.isEmpty());
    }

    @Test
    public void historyShowsEmptyStopsOnAShortPageAndWantsASelection() {
        Activity home = ScaleJobsTest.home(true, true);
        PrefUtil.putString("KEY_BLE_MAC_ADDRESS", MAC);
        home.findViewById(R.id.iv_fat).performClick();
        Activity analysis = AppHost.follow(home).get();
        analysis.findViewById(R.id.tv_history).performClick();
        Activity history = AppHost.follow(analysis).get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_empty).getVisibility());
        TextView manage = history.findViewById(R.id.widget_titlebar_operation);
        // With no records, the empty view shows and the manage button is hidden.
        assertEquals(View.GONE, manage.getVisibility());
        // 21 readings are one more than a page, so the footer stays visible after the first 20.
        for (int i = 0; i < 21; i++) {
            ScaleJobsTest.upload(60, 20);
        }
        analysis.findViewById(R.id.tv_history).performClick();
        history = AppHost.follow(analysis).get();
        XListView list = history.findViewById(R.id.xlv_data_history);
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // A failed page is asked for again by the next load-more.
        AppHost.server().stop();
        ScaleJobsTest.loadMore(list);
        // AppHost.server() is called again so the server answers before the next load-more.
        AppHost.server();
        // The failed page added nothing, so the list still holds 20. The next load-more asks for
        // that page again and reaches 21.
        assertEquals(20, adapter.getWrappedAdapter().getCount());
        ScaleJobsTest.loadMore(list);
        assertEquals(21, adapter.getWrappedAdapter().getCount());
        assertEquals(View.GONE, footer(list).getVisibility());
        // A refresh tells the list that its rows are gone, even when it then fails.
        boolean[] told = {false};
        adapter.getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        AppHost.server().stop();
        list.performRefresh();
        AppHost.settle();
        AppHost.server();
        assertTrue(told[0]);
        list.performRefresh();
        AppHost.settle();
        // A successful refresh reloads only the first page of 20.
        assertEquals(20, adapter.getWrappedAdapter().getCount());
        manage = history.findViewById(R.id.widget_titlebar_operation);
        manage.performClick();
        View row = adapter.getView(1, null, list).findViewById(R.id.ll_item);
        row.performClick();
        // A second click on the same row clears its selection, so the delete that follows has
        // nothing selected.
        row.performClick();
        manage.performClick();
        assertEquals("请选择要删除的历史记录", AppHost.toast());
        // A delete leaves nothing selected: the next 删除 asks for a selection again.
        row.performClick();
        adapter.getView(2, null, list).findViewById(R.id.ll_item).performClick();
        ScaleJobsTest.confirm(history, R.id.widget_titlebar_operation);
        // The list reloads after the delete: 21 - 2 = 19 records remain, all within one page of
        // 20.
        assertEquals(19, adapter.getWrappedAdapter().getCount());
        // Clearing the toasts makes sure the check below sees a new toast, not the one from the
        // earlier attempt.
        ShadowToast.reset();
        manage.performClick();
        manage.performClick();
        assertEquals("请选择要删除的历史记录", AppHost.toast());
    }

    @Test
    public void bodyDataFromTheProfileStartsFromTheSavedValuesAndCloses() {
        ScaleJobsTest.home(true, false);
        // No SOURCE extra is given, as when opened from the profile, so saving only closes the
        // screen.
        Activity body = Robolectric.buildActivity(BodyDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BodyDataActivity.class)).setup().get();
        AppHost.settle();
        assertEquals("男 170cm 70kg 1990", text(body, R.id.tv_sex) + " " + text(body, R.id.tv_height) + " "
                + text(body, R.id.tv_weight) + " " + text(body, R.id.tv_birthday));
        // One row below the saved 70 kg gives 71, which the server check at the end expects.
        ScaleJobsTest.pick(body, R.id.ll_weight, 1);
        body.findViewById(R.id.widget_titlebar_operation).performClick();
        AppHost.settle();
        assertTrue(body.isFinishing());
        assertNull(shadowOf(body).getNextStartedActivity());
        assertEquals("71", fields(api(ScaleJobsTest.token, "User/BodyData"), "weight").get("weight"));
    }

    private static Intent auth(TabMainFragment tab, Activity home) {
        // Passes the same access token and openId that the test's WxOAuth call registered.
        tab.onAuth("wx_token", "wx_rules", -1);
        AppHost.settle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static int records() {
        // Counts the records on the first page of up to 20, which covers the tests that call it.
        return com.google.gson.JsonParser.parseString(api(ScaleJobsTest.token, "BodyFat/DataList", "pageIndex", "1",
                "pageSize", "20")).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("dataList").size();
    }

    private static Map<String, Object> parse(int... values) {
        // Builds a checksummed frame from the values and returns whatever
        // AicareBleConfig.parseData reports for it.
        return AicareBleConfig.parseData(frame(values));
    }

    /** An Aicare frame: AC, the values, their sum. */
    private static byte[] frame(int... values) {
        // Two bytes longer than the values: the 0xAC header first, then the values, then a
        // checksum byte holding their sum truncated to 8 bits. For example, frame(2, 10) gives
        // {0xAC, 2, 10, 12}.
        byte[] frame = new byte[values.length + 2];
        frame[0] = (byte) 0xAC;
        for (int i = 0; i < values.length; i++) {
            frame[i + 1] = (byte) values[i];
            // The sum includes only the values, not the header, and byte overflow wraps silently,
            // matching the truncation.
            frame[frame.length - 1] += (byte) values[i];
        }
        return frame;
    }
}

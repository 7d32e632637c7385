/*
 * Robolectric tests for the rules behind the "my" menu screens, each run against an API stub that
 * the @Before method resets. The rules covered are update prompts, the nickname cap, avatar
 * storage and camera checks, the withdrawal floor, journal and gallery paging, empty states and
 * invite sharing. Most tests sign in through home() or call AppHost.device(), then open screens
 * with open() and act through helpers from MyJobsTest. The state those steps act on sits in
 * ApiServer, UserSession, PrefUtil and AppHost and outlives any one screen, so the order of steps
 * inside a test matters.
 */
package com.solverex.ai.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.MainActivity;
import com.solverex.ai.activity.my.GalleryActivity;
import com.solverex.ai.activity.my.InviteActivity;
import com.solverex.ai.activity.my.JournalActivity;
import com.solverex.ai.activity.my.MyPurseActivity;
import com.solverex.ai.activity.my.NicknameModifyActivity;
import com.solverex.ai.activity.my.PersonalInfoActivity;
import com.solverex.ai.activity.my.SettingActivity;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;

import apistub.ApiServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import host.AppHost;

import static com.solverex.ai.my.MyJobsTest.click;
import static com.solverex.ai.my.MyJobsTest.dialog;
import static com.solverex.ai.my.MyJobsTest.dialogButton;
import static com.solverex.ai.my.MyJobsTest.home;
import static com.solverex.ai.my.MyJobsTest.photo;
import static com.solverex.ai.my.MyJobsTest.popup;
import static com.solverex.ai.my.MyJobsTest.pull;
import static com.solverex.ai.my.MyJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the menu's jobs rest on: update prompts, limits, paging, empty states and checks. */
@RunWith(RobolectricTestRunner.class)
public class MyRulesTest {

    @Before
    public void freshServer() {
        // Clears update settings, packets and photos left by an earlier test, so counts like 15 or
        // 16 rows start from zero.
        ApiServer.reset();
    }

    /** A screen its opener starts without extras, as the signed-in tourist of home(). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent's target class is overwritten with the requested type, so callers pass a bare
        // Intent carrying only extras; setup() drives the screen through create, start and resume.
        T a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        // Lets requests the screen fired on startup reach the stub and return before any view is
        // read.
        AppHost.settle();
        return a;
    }

    @Test
    public void optionalUpdateWaitsThreeDaysForcedOneIsAlwaysAskedAndDecliningLogsOut() {
        // Second argument false is the optional case: the first home visit shows the prompt, and
        // declining with the left button keeps the session token.
        ApiServer.setUpdate(99, false, "新版本");
        home();
        dialogButton(R.id.widget_dialog_left);
        assertFalse(UserSession.getInstance().getToken().isEmpty());
        // A second visit right away shows nothing, because the first visit stored its check time
        // and the three-day wait has not passed.
        home();
        assertNull(dialog());
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24 * 3600 * 1000L;
        // Check time set to three days minus one minute ago, which is still inside the wait, so no
        // dialog appears.
        PrefUtil.putLong("key_version_check_time", System.currentTimeMillis() - 3 * day + 60000);
        home();
        assertNull(dialog());
        // One minute past three days, the prompt returns and is declined again.
        PrefUtil.putLong("key_version_check_time", System.currentTimeMillis() - 3 * day - 60000);
        home();
        dialogButton(R.id.widget_dialog_left);

        // With the flag true, declining is not allowed to keep the user: the token becomes "" and
        // the home screen finishes.
        ApiServer.setUpdate(99, true, "必须更新");
        MainActivity home = home();
        dialogButton(R.id.widget_dialog_left);
        assertEquals("", UserSession.getInstance().getToken());
        assertTrue(home.isFinishing());

        // Settings: the same dialog comes back on each check; declining restarts home, updating downloads.
        home();
        // home() signs in again, since the forced decline above cleared the token.
        SettingActivity settings = open(SettingActivity.class, new Intent());
        click(settings, R.id.tv_detection_update);
        dialogButton(R.id.widget_dialog_left);
        assertEquals("", UserSession.getInstance().getToken());
        // assertEquals on the whole flag set means the restart carries exactly CLEAR_TASK and
        // NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started(settings, MainActivity.class).getFlags());
        click(settings, R.id.tv_detection_update);
        dialogButton(R.id.widget_dialog_right);
        // The right button starts the download, and its "url" extra must end with the update
        // file's path.
        assertTrue(MyJobsTest.download().getStringExtra("url").endsWith("files/app-update.apk"));
    }

    @Test
    public void nicknameIsCappedAt32UnitsAndMayNotBeEmpty() {
        AppHost.device();
        // The NICKNAME extra pre-fills the field, and a non-empty field shows the clear icon.
        Activity modify = open(NicknameModifyActivity.class, new Intent().putExtra("NICKNAME", "厨神"));
        EditText name = modify.findViewById(R.id.et_nickname);
        View clear = modify.findViewById(R.id.iv_clear);
        assertEquals("厨神", name.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Sixteen CJK characters already fill the 32-unit cap, since each counts as two units (16
        // × 2 = 32), so the appended seventeenth is refused.
        name.setText("一二三四五六七八九十一二三四五六");
        name.append("七");
        assertEquals("一二三四五六七八九十一二三四五六", name.getText().toString());
        // Thirty-two ASCII characters count one unit each and also reach 32, so the appended 33rd
        // is dropped and the length stays 32.
        name.setText("abcdefghijklmnopqrstuvwxyz123456");
        name.append("7");
        assertEquals(32, name.length());
        // Clearing the text hides the icon again, and saving the empty name toasts and leaves the
        // screen open.
        click(modify, R.id.iv_clear);
        assertEquals(View.GONE, clear.getVisibility());
        click(modify, R.id.widget_titlebar_operation);
        assertEquals("昵称不能为空", AppHost.toast());
        assertFalse(modify.isFinishing());
    }

    @Implements(Camera.class)
    public static class BlockedCamera {
        @Implementation
        protected static Camera open(int id) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BlockedCamera.class)
    public void avatarNeedsRoomyStorageAndBlockedCameraOffersSettings() {
        AppHost.device();
        PersonalInfoActivity info = open(PersonalInfoActivity.class, new Intent().putExtra("AVATAR", "").putExtra("NICKNAME", "厨神"));
        // With no storage mounted, tapping the avatar only toasts the not-found message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(info, R.id.iv_avatar);
        assertEquals(info.getString(R.string.sdcard_not_found_exception), AppHost.toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats(path, blocks 100, free 0, available 0) reports full storage, which yields
        // the memory-full toast and no picker.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 100, 0, 0);
        click(info, R.id.iv_avatar);
        assertEquals(info.getString(R.string.memory_is_full), AppHost.toast());
        // popup() may be null when nothing has been shown yet, so either null or a hidden popup
        // passes.
        assertTrue(popup() == null || !popup().isShowing());

        // With 50 of 100 blocks free, the tap shows the picker popup.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 100, 50, 50);
        click(info, R.id.iv_avatar);
        // Clicking the popup item with id 200 closes the popup; with the blocked camera a dialog
        // follows, and its right button opens the system settings screen.
        popup().getContentView().findViewById(200).performClick();
        assertFalse(popup().isShowing());
        dialogButton(R.id.widget_dialog_right);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(info).getNextStartedActivity().getAction());
    }

    @Test
    public void withdrawalStaysOffBelowTwoAndTheJournalPagesBy15() throws IOException {
        home();
        // 199 cents shows as "1.99", which is below the 2.00 floor, so the withdraw button neither
        // starts a screen nor toasts.
        ApiServer.setPacketCents(199);
        MyJobsTest.packet();
        MyPurseActivity purse = open(MyPurseActivity.class, new Intent());
        assertEquals("1.99", ((TextView) purse.findViewById(R.id.tv_money)).getText().toString());
        click(purse, R.id.btn_withdraw);
        assertNull(shadowOf(purse).getNextStartedActivity());
        assertNull(AppHost.toast());

        // Fifteen one-cent packets plus the earlier one give 16 journal entries.
        ApiServer.setPacketCents(1);
        for (int i = 0; i < 15; i++) {
            MyJobsTest.packet();
        }
        click(purse, R.id.tv_detail);
        // The detail button starts the journal; lv_journal wraps a pull layout whose child at
        // index 1 is the list.
        ViewGroup journal = AppHost.follow(purse).get().findViewById(R.id.lv_journal);
        AbsListView list = (AbsListView) journal.getChildAt(1);
        assertEquals(15, list.getCount());
        // The first page holds 15 rows, and pulling up (negative offset) loads page two with the
        // 16th.
        pull(journal, -400);
        assertEquals(16, list.getCount());
    }

    @Test
    public void galleryStopsPagingAfterAShortPageAndNeedsASelectionToDelete() throws IOException {
        home();
        // Sixteen photos: page one holds 15, and one pull up loads the single leftover, giving 16.
        for (int i = 0; i < 16; i++) {
            photo(1);
        }
        GalleryActivity gallery = open(GalleryActivity.class, new Intent());
        ViewGroup grid = gallery.findViewById(R.id.gv_gallery);
        AbsListView list = (AbsListView) grid.getChildAt(1);
        pull(grid, -400);
        assertEquals(16, list.getCount());
        // Fifteen more photos are added, but the short second page (1 < 15) ended paging, so
        // pulling up still shows 16.
        for (int i = 0; i < 15; i++) {
            photo(2);
        }
        pull(grid, -400);
        assertEquals(16, list.getCount());
        // Pulling down reloads from page one, giving 15 rows, and restarts paging, so the next
        // pull up adds a full page of 15 for 30.
        pull(grid, 400);
        assertEquals(15, list.getCount());
        pull(grid, -400);
        assertEquals(30, list.getCount());

        // Two clicks on the title-bar action with no picture picked give the selection toast and
        // no confirm dialog.
        click(gallery, R.id.widget_titlebar_operation);
        click(gallery, R.id.widget_titlebar_operation);
        assertEquals("请选择要删除的图片", AppHost.toast());
        assertNull(dialog());
    }

    @Test
    public void emptyGalleryAndJournalShowTheirEmptyTextAndAFailedGalleryCanBePulledAgain() throws IOException {
        home();
        // With nothing stored, both screens show tv_empty and hide their list views.
        for (Activity a : new Activity[]{open(GalleryActivity.class, new Intent()), open(JournalActivity.class, new Intent())}) {
            assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty).getVisibility());
            assertEquals(View.GONE, a.findViewById(a instanceof GalleryActivity ? R.id.gv_gallery : R.id.lv_journal).getVisibility());
        }
        photo(1);
        // With the stub stopped, the gallery's first load fails, yet the grid stays visible
        // instead of the empty text, so it can still be pulled.
        AppHost.server().stop();
        ViewGroup grid = open(GalleryActivity.class, new Intent()).findViewById(R.id.gv_gallery);
        // Called after the screen opened, so the later pull gets the stub's answer.
        AppHost.server();
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The pull down reloads and finds the one photo stored before the stop.
        pull(grid, 400);
        assertEquals(1, ((AbsListView) grid.getChildAt(1)).getCount());
    }

    @Test
    public void inviteSharesOnlyAfterItsCardAndThroughInstalledApps() {
        AppHost.device();
        // With an expired token stored, the invite screen's WeChat share records nothing.
        PrefUtil.putString("key_token", "expired");
        InviteActivity invite = open(InviteActivity.class, new Intent());
        ShareSDK.clearShared();
        click(invite, R.id.tv_wechat);
        assertTrue(ShareSDK.getShared(Wechat.NAME).isEmpty());

        home();
        invite = open(InviteActivity.class, new Intent());
        // Before any QQ-family app is installed, Qzone shows the QQ tips toast instead of sharing.
        click(invite, R.id.tv_Qzone);
        assertEquals(invite.getString(R.string.QQ_share_tips), AppHost.toast());
        // Registering the two packages with the shadow package manager lets the QQ, Qzone and
        // Weibo buttons each share exactly once.
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.sina.weibog3"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(invite.getPackageManager()).installPackage(info);
        }
        click(invite, R.id.tv_QQ);
        click(invite, R.id.tv_Qzone);
        click(invite, R.id.tv_sina);
        assertEquals(1, ShareSDK.getShared(QQ.NAME).size());
        assertEquals(1, ShareSDK.getShared(QZone.NAME).size());
        assertEquals(1, ShareSDK.getShared(SinaWeibo.NAME).size());
    }
}

/*
 * Walks user journeys from the drawer menu and the home update check, each through clicks on
 * launched activities against ApiServer, which is reset before every test. Static helpers do the
 * repeated steps: waiting for home data, clicking then settling, signing in through the WeChat
 * popup, taking the next started activity, and seeding server data through its HTTP API as the
 * app's own user. Tests then check what reached the screens, the server, the file system and
 * notifications.
 */
package com.solverex.ai.my;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.solverex.ai.R;
import com.solverex.ai.activity.main.AiResultActivity;
import com.solverex.ai.activity.main.AiUnknownActivity;
import com.solverex.ai.activity.main.HtmlActivity;
import com.solverex.ai.activity.main.MainActivity;
import com.solverex.ai.activity.my.GalleryActivity;
import com.solverex.ai.activity.my.InviteActivity;
import com.solverex.ai.activity.my.JournalActivity;
import com.solverex.ai.activity.my.MyPurseActivity;
import com.solverex.ai.activity.my.PersonalInfoActivity;
import com.solverex.ai.activity.my.SettingActivity;
import com.solverex.ai.activity.my.WithdrawSuccessActivity;
import com.solverex.ai.common.download.ApkDownloadService;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.util.ChannelUtil;
import com.solverex.ai.util.ImageLoaderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import apistub.ApiServer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the drawer menu and the home update, each from the screen a user starts it on. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

    /**
     * Each test starts from a fresh server, so photos, balances and update offers from another
     * test cannot leak in.
     */
    @Before
    public void freshServer() {
        ApiServer.reset();
    }

    /**
     * The home screen with the tourist's own home data loaded (after any cached copy), looked at
     * for a moment.
     */
    static MainActivity home() {
        MainActivity home = (MainActivity) AppHost.launch().get();
        TextView nickname = home.findViewById(R.id.tv_nickname);
        assertTrue(AppHost.await(() -> "访客".contentEquals(nickname.getText())));
        AppHost.pass(600);
        return home;
    }

    /**
     * Settling after every click lets whatever the click started, such as requests, popups or
     * activity starts, finish before the caller checks.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * Returns the latest popup window the application created, which may already be dismissed;
     * authorize checks isShowing for that reason.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Signs in through the WeChat popup the app shows. */
    static void authorize() {
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.widget_pw_wechat_auth).performClick();
        AppHost.settle();
    }

    /**
     * Takes the next started activity off the queue, so each call sees the following one. It
     * throws NullPointerException if nothing was started.
     */
    static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The latest start of the update download among the services the app started. */
    static Intent download() {
        // Skips other services started earlier. If no download service is queued,
        // getNextStartedService returns null and the loop throws.
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!ApkDownloadService.class.getName().equals(start.getComponent().getClassName()));
        return start;
    }

    /**
     * Looks the view up under an Activity, a Dialog or any View; any other object fails the View
     * cast.
     */
    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Home, then the drawer's avatar through WeChat sign-in to personal info. */
    static PersonalInfoActivity personalInfo(MainActivity home) {
        // The avatar asks for sign-in first, so the popup is accepted before the started activity
        // is followed.
        click(home, R.id.iv_avatar);
        authorize();
        return (PersonalInfoActivity) AppHost.follow(home).get();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed last dialog yields null, so a non-null result means a dialog is on screen.
        return d != null && d.isShowing() ? d : null;
    }

    static void dialogButton(int id) {
        dialog().findViewById(id).performClick();
        AppHost.settle();
    }

    /** A user's pull on a pull-to-refresh list: down (dy > 0) from the top, up (dy < 0) at the end. */
    static void pull(ViewGroup view, int dy) {
        // Child 1 of the pull-to-refresh container is taken as its list.
        AbsListView list = (AbsListView) view.getChildAt(1);
        // The list is scrolled to the edge the pull starts from: the last row for dy < 0, the
        // first for dy > 0.
        list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
        AppHost.pass(50);
        int y = view.getHeight() / 2;
        // For dy = -400 and view height h, touches go to h/2, then h/2-30, then h/2-400, and are
        // released there, at times 0, 10, 20 and 30 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y + Integer.signum(dy) * 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, y + dy, 0));
        AppHost.settle();
    }

    /** Calls the stand-in as the app's signed-in user (multipart with a file part when file is given). */
    static JsonObject api(String path, byte[] file, String... kv) throws IOException {
        // Uses the token the app currently holds, so data seeded here belongs to the same user the
        // screens show.
        return JsonParser.parseString(AppHost.api(UserSession.getInstance().getToken(), path, file, kv)).getAsJsonObject();
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** Uploads a photo of the given type as the app's user; returns its aid. */
    static String photo(int type) throws IOException {
        // The three bytes are arbitrary file content; the aid under data is returned as a string.
        return api("Photo/Upload_v2", new byte[]{1, 2, 3}, "type", "" + type).getAsJsonObject("data").get("aid").getAsString();
    }

    /** Shares a new photo and opens its red packet, which credits the balance. */
    static void packet() throws IOException {
        // Share returns data.rid, which Open takes under the name aid.
        String rid = api("Photo/Share", null, "aid", photo(1), "platform", "1").getAsJsonObject("data").get("rid").getAsString();
        api("RedPackets/Open", null, "aid", rid);
    }

    /**
     * Gallery and invite start at once. The purse starts nothing until the WeChat popup is
     * accepted, and then starts MyPurseActivity. After that the avatar skips the popup, and its
     * extras carry the WeChat nickname and a .png avatar, which the drawer also shows.
     */
    @Test
    public void drawerOpensItsScreensAndAsksForWechatFirst() {
        MainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        click(home, R.id.iv_my);
        // Up to 50 steps of 20 ms, stopping as soon as the drawer is open; computeScroll is called
        // by hand because nothing draws the drawer.
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
            AppHost.pass(20);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        click(home, R.id.tv_gallery);
        started(home, GalleryActivity.class);
        click(home, R.id.tv_invite);
        started(home, InviteActivity.class);

        click(home, R.id.tv_purse);
        // The purse is held back until sign-in, so no activity is started yet.
        assertNull(shadowOf(home).getNextStartedActivity());
        authorize();
        started(home, MyPurseActivity.class);
        // Authorized now: the avatar opens personal info at once, with the WeChat account's data.
        click(home, R.id.iv_avatar);
        Intent info = started(home, PersonalInfoActivity.class);
        assertTrue(info.getStringExtra("NICKNAME").startsWith("微信用户"));
        assertTrue(info.getStringExtra("AVATAR").endsWith(".png"));
        assertEquals(info.getStringExtra("NICKNAME"), text(home, R.id.tv_nickname));
    }

    /**
     * With version 99 set on the server, the home screen offers an update and the right button
     * accepts it. The started ApkDownloadService is run by hand. It must save the bytes served at
     * the intent's url to Downloads/<name>.apk, open that file through the FileProvider URI with
     * the package-archive type, and post notification 999 saying the download is done.
     */
    @Test
    public void homeOffersTheUpdateWhichIsDownloadedAndInstalled() throws IOException {
        // In Java source \\n is a backslash followed by n, so the server text holds those two
        // characters and the dialog must show them as a real line break.
        ApiServer.setUpdate(99, false, "1.新功能\\n2.修复问题");
        home();
        assertEquals("1.新功能\n2.修复问题", text(dialog(), R.id.widget_dialog_content));
        dialogButton(R.id.widget_dialog_right);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent start = download();
        // startCommand passes flags 0 and start id 1. The download then runs on its own, so the
        // await below polls for the install activity.
        ApkDownloadService service = Robolectric.buildService(ApkDownloadService.class, start).create().startCommand(0, 1).get();
        assertTrue(AppHost.await(() -> app.peekNextStartedActivity() != null));
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), start.getStringExtra("name") + ".apk");
        assertEquals(FileProvider.getUriForFile(service, "com.solverex.ai.fileprovider", apk), install.getData());
        // The saved file must match, byte for byte, what the url serves.
        assertArrayEquals(read(new URL(start.getStringExtra("url")).openStream()), Files.readAllBytes(apk.toPath()));
        Notification done = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999);
        assertEquals("下载完成，点击安装", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * On personal info, the avatar popup's pick option sends ACTION_PICK. Its result starts a crop
     * on the picked file. Once the crop screen has written to EXTRA_OUTPUT and returned, the app
     * must upload the result and broadcast REFRESH_AVATAR. The drawer's avatar URL must then serve
     * exactly the cropped bytes.
     */
    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndShownInTheMenu() throws IOException {
        MainActivity home = home();
        PersonalInfoActivity info = personalInfo(home);
        assertEquals(text(home, R.id.tv_nickname), text(info, R.id.tv_nickname));
        assertEquals(text(home, R.id.tv_nickname), text(info, R.id.tv_nickname2));
        click(info, R.id.iv_avatar);
        assertTrue(popup().isShowing());
        // The pick option is found by the plain view id 100, not by a resource id.
        popup().getContentView().findViewById(100).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(info.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{1, 2});
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop screen writes where the intent asks, then answers.
        byte[] cropped = {9, 8, 7, 6};
        Files.write(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "REFRESH_AVATAR".equals(i.getAction()))));
        AppHost.settle();
        click(home, R.id.iv_avatar);
        // The avatar URL handed to the next PersonalInfoActivity must now serve the four cropped
        // bytes.
        assertArrayEquals(cropped, read(new URL(started(home, PersonalInfoActivity.class).getStringExtra("AVATAR")).openStream()));
        // The title bar's image button leads on to settings.
        click(info, R.id.widget_titlebar_operate_image);
        started(info, SettingActivity.class);
    }

    /**
     * The nickname editor opens with the current name. Saving a new one must finish the editor and
     * show the name in both personal-info fields and in the drawer, with no relaunch.
     */
    @Test
    public void newNicknameReachesPersonalInfoAndTheMenu() {
        MainActivity home = home();
        PersonalInfoActivity info = personalInfo(home);
        click(info, R.id.ll_nickname);
        Activity modify = AppHost.follow(info).get();
        EditText name = modify.findViewById(R.id.et_nickname);
        assertEquals(text(info, R.id.tv_nickname), name.getText().toString());
        name.setText("小厨神");
        click(modify, R.id.widget_titlebar_operation);
        assertTrue(modify.isFinishing());
        assertEquals("小厨神", text(info, R.id.tv_nickname));
        assertEquals("小厨神", text(info, R.id.tv_nickname2));
        assertEquals("小厨神", text(home, R.id.tv_nickname));
    }

    /**
     * Clearing the cache must remove a nested file under the channel cache dir and an image-loader
     * disk entry. About opens the server's About page. The update check toasts no_version_new,
     * then with version 99 set shows the dialog, closed with the left button. Confirmed logout
     * clears the token and WeChat auth, toasts, and starts MainActivity with exactly CLEAR_TASK
     * and NEW_TASK.
     */
    @Test
    public void settingsClearCacheAboutUpdateAndLogout() throws IOException {
        MainActivity home = home();
        PersonalInfoActivity info = personalInfo(home);
        click(info, R.id.widget_titlebar_operate_image);
        SettingActivity settings = (SettingActivity) AppHost.follow(info).get();
        // The file sits two levels down, so its removal shows that clearing reaches
        // subdirectories.
        File cached = new File(ChannelUtil.getCacheDir(), "a/b.tmp");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        DiskCache images = ImageLoaderHelper.imageLoader.getDiskCache();
        // The entry is read back before clearing, so the null afterwards comes from the clear and
        // not from a failed save.
        images.save("http://localhost/x.png", new ByteArrayInputStream(new byte[]{1}), null);
        assertNotNull(images.get("http://localhost/x.png"));
        click(settings, R.id.tv_clear_cache);
        assertFalse(cached.exists());
        assertNull(images.get("http://localhost/x.png"));
        assertEquals("成功清除缓存", AppHost.toast());

        click(settings, R.id.tv_about_us);
        assertEquals(AppHost.server().url() + "dist/html/About.html", started(settings, HtmlActivity.class).getStringExtra("WEBVIEW_URL"));

        click(settings, R.id.tv_detection_update);
        assertEquals(settings.getString(R.string.no_version_new), AppHost.toast());
        ApiServer.setUpdate(99, false, "新版本");
        click(settings, R.id.tv_detection_update);
        assertEquals("发现新版本", text(dialog(), R.id.widget_dialog_title));
        dialogButton(R.id.widget_dialog_left);

        click(settings, R.id.btn_logout);
        assertEquals("确认退出登录", text(dialog(), R.id.widget_dialog_content));
        dialogButton(R.id.widget_dialog_right);
        assertEquals("", UserSession.getInstance().getToken());
        assertFalse(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
        assertEquals("退出登录成功", AppHost.toast());
        Intent main = started(settings, MainActivity.class);
        // The whole flags value is compared, so any extra flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
    }

    /**
     * Sixteen photos are uploaded with types cycling 1, 2, 3, and the last one (aids[15]) gets a
     * correction answer. The grid shows 15, an up pull at the end adds the 16th, and a down pull
     * from the top goes back to 15. Cell 0 opens AiUnknownActivity with aids[15]'s image and cell
     * 1 opens AiResultActivity. Edit mode then deletes the photos at positions 0 and 2, which
     * leaves 14 both on screen and on the server.
     */
    @Test
    public void galleryPagesOpensAndDeletesPhotos() throws IOException {
        MainActivity home = home();
        String[] aids = new String[16];
        for (int i = 0; i < aids.length; i++) {
            aids[i] = photo(1 + i % 3);
        }
        api("Photo/Correct", null, "aid", aids[15], "answer", "蛋炒饭");
        click(home, R.id.tv_gallery);
        GalleryActivity gallery = (GalleryActivity) AppHost.follow(home).get();
        ViewGroup grid = gallery.findViewById(R.id.gv_gallery);
        AbsListView list = (AbsListView) grid.getChildAt(1);
        // The first load holds 15 of the 16 photos.
        assertEquals(15, list.getCount());
        pull(grid, -400);
        assertEquals(16, list.getCount());
        pull(grid, 400);
        assertEquals(15, list.getCount());

        cell(list, 0).performClick();
        AppHost.settle();
        assertTrue(started(gallery, AiUnknownActivity.class).getStringExtra("MAIN_IMAGE").contains("photo_" + aids[15]));
        cell(list, 1).performClick();
        AppHost.settle();
        started(gallery, AiResultActivity.class);

        click(gallery, R.id.widget_titlebar_operation);
        // After one tap the title button reads the delete string, which shows edit mode is on.
        assertEquals(gallery.getString(R.string.delete), text(gallery, R.id.widget_titlebar_operation));
        cell(list, 0).performClick();
        AppHost.pass(50);
        cell(list, 2).performClick();
        AppHost.pass(50);
        click(gallery, R.id.widget_titlebar_operation);
        dialogButton(R.id.widget_dialog_right);
        assertEquals("删除成功", AppHost.toast());
        assertTrue(AppHost.await(() -> list.getCount() == 14));
        // The server is asked for page 1 with size 15; with 14 photos left, all of them fit on
        // that page.
        assertEquals(14, api("User/Photos", null, "pageIndex", "1", "pageSize", "15")
                .getAsJsonObject("data").getAsJsonArray("photos").size());
    }

    /**
     * Turns an adapter position into a child index, because getChildAt counts only rows laid out
     * from getFirstVisiblePosition. It fails if the position is off screen.
     */
    static View cell(AbsListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.iv_photo);
    }

    /**
     * The invite card shows the guest name and a loaded code image. The WeChat button shares the
     * title and text strings, a link to Invite.html with a uid on the server's URL, and
     * logo_90.png as the image. The QQ and Weibo buttons only toast their tips.
     */
    @Test
    public void inviteShowsTheCardAndSharesTheLink() {
        MainActivity home = home();
        click(home, R.id.tv_invite);
        InviteActivity invite = (InviteActivity) AppHost.follow(home).get();
        assertEquals("访客", text(invite, R.id.tv_nickname));
        assertTrue(AppHost.await(() -> ((ImageView) invite.findViewById(R.id.iv_code)).getDrawable() != null));
        // Shares are cleared so that get(0) is this click's share and not an earlier one.
        ShareSDK.clearShared();
        click(invite, R.id.tv_wechat);
        Platform.ShareParams shared = ShareSDK.getShared(Wechat.NAME).get(0);
        assertEquals(invite.getString(R.string.invite_share_title), shared.getTitle());
        assertEquals(invite.getString(R.string.invite_share_content), shared.getText());
        assertTrue(shared.getUrl().startsWith(AppHost.server().url() + "dist/html/Invite.html?uid="));
        assertTrue(shared.getImageUrl().endsWith("logo_90.png"));
        click(invite, R.id.tv_QQ);
        assertEquals(invite.getString(R.string.QQ_share_tips), AppHost.toast());
        click(invite, R.id.tv_sina);
        assertEquals(invite.getString(R.string.weibo_share_tips), AppHost.toast());
    }

    /**
     * A 250-cent packet shows as 2.50 in the purse, with a limit line of 2 yuan. Withdrawing leads
     * to the success screen, whose home button starts MainActivity. The journal then lists two
     * rows, newest first: the -2.5 withdrawal with the account icon, then the 2.5 credit with the
     * money icon.
     */
    @Test
    public void purseWithdrawsAndTheJournalShowsIt() throws IOException {
        MainActivity home = home();
        click(home, R.id.tv_purse);
        authorize();
        // The packet is seeded after authorize(), so api() sends whatever token the app holds once
        // signed in.
        ApiServer.setPacketCents(250);
        packet();
        MyPurseActivity purse = (MyPurseActivity) AppHost.follow(home).get();
        assertEquals("2.50", text(purse, R.id.tv_money));
        assertEquals("提现限额：2元", text(purse, R.id.tv_limit));
        click(purse, R.id.btn_withdraw);
        Activity success = AppHost.follow(purse).get();
        assertTrue(success instanceof WithdrawSuccessActivity);
        click(success, R.id.btn_go_home);
        started(success, MainActivity.class);

        click(purse, R.id.tv_detail);
        JournalActivity journal = (JournalActivity) AppHost.follow(purse).get();
        AbsListView list = (AbsListView) ((ViewGroup) journal.findViewById(R.id.lv_journal)).getChildAt(1);
        assertEquals(2, list.getCount());
        assertEquals("-2.5", text(list.getChildAt(0), R.id.tv_money));
        assertEquals(R.drawable.btdist_icon_account, icon(list.getChildAt(0)));
        assertEquals("2.5", text(list.getChildAt(1), R.id.tv_money));
        assertEquals(R.drawable.btdist_icon_money, icon(list.getChildAt(1)));
    }

    /**
     * Returns the drawable resource id the row's icon was created from, read through its
     * Robolectric shadow.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
    }
}

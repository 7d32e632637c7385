/*
 * Robolectric tests for the failure and edge cases around photo recognition. They cover a camera
 * that will not open, a confirm with no network or with an upload the server refuses, a no-staple
 * tip that shows only once, a result with fewer dish names than buttons, shares that need the
 * target app installed, the shared card image, the red-packet shortcut and the correction screen's
 * errors. Screens are driven with PhotoJobsTest's static helpers, and AppHost launches the app,
 * settles pending work and reports the latest toast. The tests share static state across runs:
 * OnAiLoadListener.loadfinishListener, ShareSDK's recorded shares and the CameraView picture
 * system property, which tearDown clears.
 */
package com.solverex.ai.photo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.android.cameraview.CameraView;
import com.google.gson.Gson;
import com.solverex.ai.R;
import com.solverex.ai.activity.main.AiCorrectActivity;
import com.solverex.ai.activity.main.AiRedPacketActivity;
import com.solverex.ai.activity.main.AiResultSelectActivity;
import com.solverex.ai.activity.main.OnAiLoadListener;
import com.solverex.ai.activity.my.MyPurseActivity;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.task.bean.RedPacketsBean;
import com.solverex.ai.task.bean.UploadPicBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import host.AppHost;

import static com.solverex.ai.photo.PhotoJobsTest.camera;
import static com.solverex.ai.photo.PhotoJobsTest.click;
import static com.solverex.ai.photo.PhotoJobsTest.result;
import static com.solverex.ai.photo.PhotoJobsTest.select;
import static com.solverex.ai.photo.PhotoJobsTest.shoot;
import static com.solverex.ai.photo.PhotoJobsTest.text;
import static com.solverex.ai.photo.PhotoJobsTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths photo recognition rests on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoRulesTest {

    /** A phone whose camera can't be opened (taken or forbidden). */
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the state PhotoJobsTest prepares.
        PhotoJobsTest.prepare();
    }

    @After
    public void tearDown() {
        // The property is a JVM-wide system property. Without clearing it, the empty picture set
        // in the no-network test would feed every later capture in the same run.
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void noCameraShowsSettingsDialog() {
        Activity home = AppHost.launch().get();
        // Taking a photo tries to open the camera, which NoCamera makes fail, so a dialog should
        // be showing right after.
        click(home, R.id.bt_take_photo);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's right-hand button must start the system settings screen, which the next two
        // lines check through the application's started-activity queue.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_right).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, next.getAction());
    }

    @Test
    public void confirmWithoutNetworkOrWithFailedUploadStaysOnCamera() throws Exception {
        // A zero-byte temporary file becomes the picture, so the shot taken next has no content
        // and the server refuses it in the second half of the test.
        File empty = File.createTempFile("empty", ".jpg");
        empty.deleteOnExit();
        System.setProperty(CameraView.PICTURE_PROPERTY, empty.getAbsolutePath());
        Activity cam = camera(AppHost.launch().get());
        shoot(cam);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored before the second confirm.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The listener is captured here so the test can later show that the no-network path sets
        // no new loading listener.
        Object listener = OnAiLoadListener.loadfinishListener;
        click(cam, R.id.bt_ok);
        assertEquals(app().getString(R.string.err_internet), AppHost.toast());
        // The same object means no loading popup was installed, so the upload never started.
        assertSame(listener, OnAiLoadListener.loadfinishListener);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.button_action).getVisibility());
        AppHost.settle();
        // After settling, the first page of the user's photos holds no "aid" field, which proves
        // nothing reached the server.
        assertFalse(PhotoJobsTest.api("User/Photos?pageIndex=1&pageSize=15").contains("aid"));

        // The server turns the empty picture down: its message, and back to capture.
        shadowOf(cm).setActiveNetworkInfo(network);
        click(cam, R.id.bt_ok);
        // The cast fails unless the second confirm installed a PopupWindow as the loading
        // listener. assertNotSame then shows it is a new one.
        PopupWindow popup = (PopupWindow) OnAiLoadListener.loadfinishListener;
        assertNotSame(listener, popup);
        // The upload runs asynchronously, so await polls until the server's refusal message is the
        // latest toast.
        assertTrue(AppHost.await(() -> "请选择要上传的图片".equals(AppHost.toast())));
        assertFalse(popup.isShowing());
        // The popup is closed and the activity is not finishing, so the user can shoot again from
        // the same screen.
        assertEquals(View.VISIBLE, cam.findViewById(R.id.button_action2).getVisibility());
        assertFalse(cam.isFinishing());
    }

    @Test
    public void resultWithoutStapleShowsNoMainFoodOnNextCaptureOnce() {
        Activity home = AppHost.launch().get();
        upload(camera(home), 1);
        // Opening the camera again after that result should raise the tip once 1000 ms of
        // scheduler time have passed.
        camera(home);
        AppHost.pass(1000);
        PopupWindow tip = shadowOf(app()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.getContentView().findViewById(R.id.widget_pw_no_main_food_ok).performClick();
        assertFalse(tip.isShowing());
        // A third visit after dismissing creates no new popup. The latest popup is still the same
        // object, so the tip is shown only once.
        camera(home);
        AppHost.pass(1000);
        assertSame(tip, shadowOf(app()).getLatestPopupWindow());
    }

    @Test
    public void fewerDishNamesHideTheRestOfTheButtons() {
        // Only two dish names are given, so bt_1 and bt_2 get names and bt_3 to bt_5 are hidden.
        // bt_6 stays visible whatever the count.
        UploadPicBean.Data data = new Gson().fromJson("{\"aid\":\"7\",\"imageUrl\":\"\",\"dishNames\":[\"苹果\",\"香蕉\"]}",
                UploadPicBean.Data.class);
        Intent intent = new Intent(app(), AiResultSelectActivity.class).putExtra("AI_RESULT", data);
        Activity select = Robolectric.buildActivity(AiResultSelectActivity.class, intent).setup().get();
        assertEquals("香蕉", text(select, R.id.bt_2));
        for (int id : new int[]{R.id.bt_3, R.id.bt_4, R.id.bt_5}) {
            assertEquals(View.GONE, select.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, select.findViewById(R.id.bt_6).getVisibility());
    }

    /**
     * Registers a minimal package, with only its name set, with the shadow package manager, so the
     * app's check for an installed QQ or Weibo finds it.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void qqAndWeiboNeedTheirAppsAndOnlyCompletedSharesReport() {
        // Shares recorded by earlier tests would break the emptiness and count checks below.
        ShareSDK.clearShared();
        Activity result = result(select(2), R.id.bt_1);
        click(result, R.id.tv_QQ);
        assertEquals(app().getString(R.string.QQ_share_tips), AppHost.toast());
        click(result, R.id.tv_sina);
        assertEquals(app().getString(R.string.weibo_share_tips), AppHost.toast());
        AppHost.settle();
        // Without the apps, each tap gives only its tip toast and nothing is recorded as shared.
        assertTrue(ShareSDK.getShared(QQ.NAME).isEmpty() && ShareSDK.getShared(SinaWeibo.NAME).isEmpty());

        install("com.tencent.mobileqq");
        install("com.sina.weibo");
        // The latest popup is remembered so the test can tell whether a share opens a new one.
        PopupWindow upload = shadowOf(app()).getLatestPopupWindow();
        // The QQ share is set to end as cancelled. The unchanged latest popup afterwards shows
        // that a cancelled share opens no follow-up popup.
        ShareSDK.setNextAction(ShareSDK.NEXT_CANCEL);
        click(result, R.id.tv_QQ);
        AppHost.settle();
        assertSame(upload, shadowOf(app()).getLatestPopupWindow());
        click(result, R.id.tv_sina);
        assertTrue(AppHost.await(() -> shadowOf(app()).getLatestPopupWindow() != upload));
        // Only the Weibo share completed, so exactly one share is recorded for it.
        assertEquals(1, ShareSDK.getShared(SinaWeibo.NAME).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyShareFromOneResultSendsTheCard() throws Exception {
        ShareSDK.clearShared();
        Activity result = result(select(1), R.id.bt_1);
        click(result, R.id.tv_wechat);
        assertTrue(card(ShareSDK.getShared(Wechat.NAME).get(0).getImagePath()));
        // Settling between the two shares lets the first finish before the second starts from the
        // same result screen.
        AppHost.settle();
        click(result, R.id.tv_moments);
        assertTrue(card(ShareSDK.getShared(WechatMoments.NAME).get(0).getImagePath()));
    }

    /** Whether the picture shows the share card: its white ground covers a good part, not one dark colour. */
    private static boolean card(String path) throws Exception {
        BufferedImage img = ImageIO.read(new File(path));
        int w = img.getWidth();
        // Counts the pixels whose lowest byte (blue) is above 0xC0, scanning row by row with x = i
        // % w and y = i / w.
        long light = IntStream.range(0, w * img.getHeight()).filter(i -> (img.getRGB(i % w, i / w) & 0xFF) > 0xC0).count();
        // The picture counts as the card when over a quarter of its pixels are light; for example
        // a 100 by 100 image needs more than 2500.
        return light > w * img.getHeight() / 4;
    }

    @Test
    public void redPacketGoesStraightToPurseWithWechatLogin() {
        AppHost.device();
        // Keeps the current token and saves the login with the flag set to true, which this test
        // treats as a WeChat login.
        UserSession.getInstance().saveLogin(UserSession.getInstance().getToken(), true);
        RedPacketsBean.Data data = new Gson().fromJson("{\"amount\":\"1.18\",\"title\":\"红包\",\"avatar\":\"\"}",
                RedPacketsBean.Data.class);
        Intent intent = new Intent(app(), AiRedPacketActivity.class).putExtra("AI_REDPACKET", data);
        Activity red = Robolectric.buildActivity(AiRedPacketActivity.class, intent).setup().get();
        click(red, R.id.tv_packet);
        // No popup appears, such as a login prompt; the tap goes straight to MyPurseActivity.
        assertNull(shadowOf(app()).getLatestPopupWindow());
        assertEquals(MyPurseActivity.class.getName(), shadowOf(red).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrRefusedCorrectionToastsAndStays() {
        // The app is launched first so a session exists before the correction screen is built on
        // its own.
        AppHost.launch();
        Intent intent = new Intent(app(), AiCorrectActivity.class).putExtra("A_ID", "1001").putExtra("IAMGE_URL", "");
        Activity correct = Robolectric.buildActivity(AiCorrectActivity.class, intent).setup().get();
        // With the name field empty, submit gives the submit_tips toast and makes no call.
        click(correct, R.id.submit);
        assertEquals(app().getString(R.string.submit_tips), AppHost.toast());
        assertFalse(correct.isFinishing());
        // The server knows no photo 1001: its message, and the screen stays.
        ((EditText) correct.findViewById(R.id.et_name)).setText("红烧肉");
        click(correct, R.id.submit);
        assertTrue(AppHost.await(() -> "图片不存在".equals(AppHost.toast())));
        assertFalse(correct.isFinishing());
    }
}

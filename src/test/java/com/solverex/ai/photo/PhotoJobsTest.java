/*
 * Robolectric tests that follow a dish photo from the home camera button through upload, dish
 * choice, result, share with red packet, WeChat login to the purse, and name correction. prepare()
 * resets the API stub, writes a 40×30 JPEG once and points the CameraView picture property at it;
 * tearDown() clears that property. The static helpers chain: select() launches home, opens the
 * camera and uploads, result() picks a dish, and share() opens the red packet a share brings. Each
 * helper clicks, then idles or waits with AppHost.await before following the screen just started,
 * so helpers must be called in the order the screens appear.
 */
package com.solverex.ai.photo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.solverex.ai.R;
import com.solverex.ai.activity.main.AiCorrectActivity;
import com.solverex.ai.activity.main.AiRedPacketActivity;
import com.solverex.ai.activity.main.AiResultActivity;
import com.solverex.ai.activity.main.AiResultSelectActivity;
import com.solverex.ai.activity.main.CameraActivity;
import com.solverex.ai.activity.main.OnAiLoadListener;
import com.solverex.ai.activity.main.ThankCorrectActivity;
import com.solverex.ai.activity.my.MyPurseActivity;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.task.bean.UploadPicBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import apistub.ApiServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo recognition, from the home screen's camera button to the result, share, red packet and correction. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    /**
     * Kept across tests and created only once; deleteOnExit removes it when the JVM ends.
     */
    static File picture;

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so leaving this set would feed the picture to code
        // run after this class.
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    /** A fresh server, and the camera stand-in pointed at a small JPEG. */
    static void prepare() throws Exception {
        ApiServer.reset();
        // Only the first call writes the JPEG, and its 40-pixel width is what the upload test
        // checks later.
        if (picture == null) {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            img.setRGB(5, 5, 0xff0000);
            picture = File.createTempFile("dish", ".jpg");
            picture.deleteOnExit();
            ImageIO.write(img, "jpg", picture);
        }
        // Set again on every call because tearDown clears it after each test.
        System.setProperty(CameraView.PICTURE_PROPERTY, picture.getAbsolutePath());
    }

    /** The home screen's camera button, then the camera screen. */
    static Activity camera(Activity home) {
        home.findViewById(R.id.bt_take_photo).performClick();
        return AppHost.follow(home).get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs work the click posted to the main looper before the caller
        // reads views.
        AppHost.idle();
    }

    /** Takes a picture and waits for its preview. */
    static void shoot(Activity cam) {
        click(cam, R.id.bt_take_photo);
        // The preview counts as ready once button_action2 is hidden; assertTrue fails the test if
        // await never sees that.
        assertTrue(AppHost.await(() -> cam.findViewById(R.id.button_action2).getVisibility() == View.GONE));
    }

    /** Camera screen to the result-select screen, after a picture of the given type (1-3) went up. */
    static Activity select(int type) {
        return upload(camera(AppHost.launch().get()), type);
    }

    static Activity upload(Activity cam, int type) {
        // Type 1 and 2 pick their own buttons; any other value picks ll_type_3.
        click(cam, type == 1 ? R.id.ll_type_1 : type == 2 ? R.id.ll_type_2 : R.id.ll_type_3);
        shoot(cam);
        click(cam, R.id.bt_ok);
        // The camera finishes once the upload returns, and only then has it started the select
        // screen.
        assertTrue(AppHost.await(cam::isFinishing));
        return AppHost.follow(cam).get();
    }

    /** Picks the dish on the given button of the select screen and opens its result. */
    static Activity result(Activity select, int button) {
        click(select, button);
        assertTrue(AppHost.await(select::isFinishing));
        return AppHost.follow(select).get();
    }

    /** Shares through the given button, opens the red packet it brings and follows to its screen. */
    static Activity share(Activity result, int button) {
        Application app = RuntimeEnvironment.getApplication();
        // Remembers the newest popup before the click, so the wait below can tell when a new one
        // appears.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        click(result, button);
        assertTrue(AppHost.await(() -> shadowOf(app).getLatestPopupWindow() != before));
        PopupWindow packet = shadowOf(app).getLatestPopupWindow();
        assertTrue(packet.isShowing());
        // Opening the packet starts the next screen, which the wait below watches for.
        packet.getContentView().findViewById(R.id.widget_pw_red_packet_open).performClick();
        assertTrue(AppHost.await(() -> shadowOf(result).peekNextStartedActivity() != null));
        return AppHost.follow(result).get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A call to the API as the session's user, for what the server keeps now. */
    static String api(String query) throws Exception {
        // Queries the stub with the current session token, to read what the server stored for this
        // user.
        return AppHost.api(UserSession.getInstance().getToken(), query, null);
    }

    @Test
    public void cameraUploadsPhotoAndOpensResultSelect() throws Exception {
        Activity cam = camera(AppHost.launch().get());
        assertTrue(cam instanceof CameraActivity);
        click(cam, R.id.ll_type_2);
        shoot(cam);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.button_action).getVisibility());
        click(cam, R.id.bt_cancel);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.button_action2).getVisibility());
        shoot(cam);
        click(cam, R.id.bt_ok);
        // The upload popup is reached through OnAiLoadListener's static field and must be showing
        // during the upload.
        PopupWindow upload = (PopupWindow) OnAiLoadListener.loadfinishListener;
        assertTrue(upload.isShowing());
        ImageView photo = upload.getContentView().findViewById(R.id.widget_pw_upload_photo);
        // A width of 40 shows that the preview is the JPEG from prepare().
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertTrue(AppHost.await(cam::isFinishing));
        // Once the camera finishes, the upload popup is gone.
        assertFalse(upload.isShowing());
        Activity select = AppHost.follow(cam).get();
        assertTrue(select instanceof AiResultSelectActivity);
        UploadPicBean.Data data = (UploadPicBean.Data) select.getIntent().getSerializableExtra("AI_RESULT");
        assertEquals("米饭", text(select, R.id.bt_1));
        // The bytes served at the returned image URL must equal the file, so the upload was stored
        // unchanged.
        try (InputStream in = new URL(data.getImageUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void selectSendsDishDetailOrOpensCorrect() throws Exception {
        Activity select = select(2);
        UploadPicBean.Data data = (UploadPicBean.Data) select.getIntent().getSerializableExtra("AI_RESULT");
        assertEquals("猪肉水饺", text(select, R.id.bt_3));
        // A second select screen is built from the same intent before the first finishes, so the
        // correct path can use the same upload data.
        Activity again = Robolectric.buildActivity(AiResultSelectActivity.class, select.getIntent()).setup().get();
        Activity result = result(select, R.id.bt_3);
        assertTrue(result instanceof AiResultActivity);
        assertEquals("猪肉水饺", text(result, R.id.food_name));
        // Choosing the dish writes its name to the server's detail for that aid.
        assertTrue(api("Photo/Detail?aid=" + data.getAid()).contains("\"dishName\":\"猪肉水饺\""));
        click(again, R.id.bt_6);
        Activity correct = AppHost.follow(again).get();
        assertTrue(correct instanceof AiCorrectActivity);
        assertEquals(data.getAid(), correct.getIntent().getStringExtra("A_ID"));
        // The correct screen gets both the aid and the image URL from the upload data.
        assertEquals(data.getImageUrl(), correct.getIntent().getStringExtra("IAMGE_URL"));
    }

    @Test
    public void resultSharesAndOpensRedPacket() {
        ShareSDK.clearShared();
        Activity result = result(select(1), R.id.bt_1);
        assertEquals("西红柿炒鸡蛋", text(result, R.id.food_name));
        ViewGroup rows = result.findViewById(R.id.ll_item);
        // The result lists four nutrient rows, and the row at index 1 carries the label being
        // checked.
        assertEquals(4, rows.getChildCount());
        assertEquals("蛋白质", ((TextView) rows.getChildAt(1).findViewById(R.id.ptime)).getText().toString());
        Activity red = share(result, R.id.tv_wechat);
        // The shared image path points at a non-empty file.
        assertTrue(new File(ShareSDK.getShared(Wechat.NAME).get(0).getImagePath()).length() > 0);
        assertTrue(red instanceof AiRedPacketActivity);
        assertEquals("1.18", text(red, R.id.tv_amount));
    }

    @Test
    public void redPacketOpensPurseThroughWechatLogin() {
        Activity result = result(select(3), R.id.bt_1);
        Activity red = share(result, R.id.tv_moments);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("恭喜您获得分享红包", text(red, R.id.tv_tips));
        assertEquals("1.18", text(red, R.id.tv_amount));
        assertNotNull(((ImageView) red.findViewById(R.id.iv_avatar)).getDrawable());
        // Opening the purse while not WeChat-authorised shows a login popup first.
        click(red, R.id.tv_packet);
        PopupWindow login = shadowOf(app).getLatestPopupWindow();
        assertTrue(login.isShowing());
        login.getContentView().findViewById(R.id.widget_pw_wechat_auth).performClick();
        // After the auth click the red packet screen finishes, the session is marked
        // WeChat-authorised, and nickname and avatar refresh broadcasts are sent.
        assertTrue(AppHost.await(red::isFinishing));
        assertTrue(UserSession.getInstance().isWxOauth());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "REFRESH_NICKNAME".equals(i.getAction())
                && i.getStringExtra("NICKNAME").startsWith("微信用户")));
        assertTrue(sent.stream().anyMatch(i -> "REFRESH_AVATAR".equals(i.getAction())));
        assertTrue(AppHost.follow(red).get() instanceof MyPurseActivity);
    }

    @Test
    public void correctSendsTrimmedNameAndThanks() throws Exception {
        Activity select = select(1);
        String aid = ((UploadPicBean.Data) select.getIntent().getSerializableExtra("AI_RESULT")).getAid();
        click(select, R.id.bt_6);
        Activity correct = AppHost.follow(select).get();
        ((EditText) correct.findViewById(R.id.et_name)).setText("  红烧肉 ");
        // The name typed with surrounding spaces is sent trimmed, and the server's detail then
        // holds the trimmed name.
        click(correct, R.id.submit);
        assertTrue(AppHost.await(correct::isFinishing));
        assertTrue(AppHost.follow(correct).get() instanceof ThankCorrectActivity);
        assertTrue(api("Photo/Detail?aid=" + aid).contains("\"dishName\":\"红烧肉\""));
    }
}

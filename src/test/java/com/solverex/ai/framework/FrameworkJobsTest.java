/*
 * Drives framework-level behaviour through the entry points the system itself uses: back-key
 * events on the home screen, a launch with a rejected token, activity intents carrying
 * WeChat-style extras, connectivity broadcasts and an exception on a bare thread. Each test sets
 * its inputs through Robolectric shadows or the process-wide UserSession and NetworkDetector. It
 * then lets the main looper run through AppHost before asserting. Tests that change global state,
 * such as a static listener or the default uncaught-exception handler, put it back in finally.
 */
package com.solverex.ai.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;

import com.solverex.ai.R;
import com.solverex.ai.activity.WelcomeActivity;
import com.solverex.ai.activity.main.MainActivity;
import com.solverex.ai.app.AngApplication;
import com.solverex.ai.common.StoragePaths;
import com.solverex.ai.http.NetworkDetector;
import com.solverex.ai.http.NetworkStatusListener;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.wxapi.WXEntryActivity;
import com.solverex.ai.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The framework's rules and the outside entry points, from their real starts. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {

    /**
     * Dispatches only a back-key ACTION_DOWN, with no ACTION_UP, then idles the looper so a toast
     * or finish posted in response is visible to the next assertion.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
    }

    /** Lets the drawer's slide run to its end (DrawerLayout settles only through computeScroll). */
    private static void slide(DrawerLayout drawer) {
        // 100 steps of 16 ms move the clock about 1.6 s in frame-sized steps; computeScroll is
        // called by hand each step because the view is never drawn to call it itself.
        for (int i = 0; i < 100; i++) {
            AppHost.pass(16);
            drawer.computeScroll();
        }
    }

    /**
     * With the left drawer open, two back presses only close it: no toast and no finish. With it
     * closed, the first press toasts the logout hint, a press more than a second later counts as a
     * first press again, and a prompt second press finishes.
     */
    @Test
    public void homeBackKeyNeedsTwoPressesWithinASecondAndIsSwallowedByOpenDrawer() throws Exception {
        Activity home = AppHost.launch().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        home.findViewById(R.id.iv_my).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Toasts left from launch are cleared so the null check below sees only what the two
        // drawer-time presses produced.
        ShadowToast.reset();
        back(home);
        back(home);
        assertFalse(home.isFinishing());
        assertNull(AppHost.toast());

        ((MainActivity) home).closeLeftDrawer();
        slide(drawer);
        back(home);
        assertEquals(home.getString(R.string.double_back_logout), AppHost.toast());
        Thread.sleep(1100); // MainActivity reads the wall clock
        // The 1100 ms sleep exceeds the one-second window, so this press starts over and must not
        // finish; the press right after it falls inside the window and does.
        back(home);
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    /**
     * A token the server does not know, saved before launch, makes the home request fail as an
     * invalid login. The app must clear the token, toast login_info_invalid, finish, and start
     * MainActivity again with CLEAR_TOP.
     */
    @Test
    public void unknownTokenLogsOutAndReturnsHome() {
        AppHost.device();
        UserSession.getInstance().saveLogin("never-issued-token", false);
        Activity home = AppHost.launch().get();
        // await's own result is ignored here; the assertTrue on the next line is what turns a
        // timeout into a failure.
        AppHost.await(home::isFinishing);
        assertTrue(home.isFinishing());
        assertEquals(home.getString(R.string.login_info_invalid), AppHost.toast());
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // CLEAR_TOP is tested as a single bit, so other flags on the restart intent do not affect
        // the result.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("", UserSession.getInstance().getToken());
    }

    /**
     * Builds an entry intent with WeChat-style extras under the keys used here. A command of 0 and
     * a null extInfo leave those extras out entirely rather than setting empty values. setup()
     * takes the activity through to resumed.
     */
    private static ActivityController<? extends Activity> fromWeChat(Class<? extends Activity> type, int command,
                                                                     String extInfo) {
        Intent intent = new Intent(AppHost.device(), type);
        if (command != 0) {
            intent.putExtra("_wxapi_command_type", command);
        }
        if (extInfo != null) {
            intent.putExtra("_wxappextendobject_extInfo", extInfo);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Command 3 starts WelcomeActivity and finishes; command 4 toasts the extInfo text and starts
     * nothing; an intent with no command neither starts an activity nor toasts.
     */
    @Test
    public void wxEntryOpensLauncherOrShowsExtInfo() {
        Activity get = fromWeChat(WXEntryActivity.class, 3, null).get();
        Intent launch = shadowOf(get).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(get.isFinishing());

        Activity show = fromWeChat(WXEntryActivity.class, 4, "来自微信的消息").get();
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(show).getNextStartedActivity());

        // Reset so the null-toast check below cannot pick up the toast left by command 4.
        ShadowToast.reset();
        Activity none = fromWeChat(WXEntryActivity.class, 0, null).get();
        assertNull(shadowOf(none).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Command 1 at creation neither finishes nor broadcasts. A type-5 intent arriving through
     * newIntent is rebroadcast with its errCode and finishes the activity, and a type-5 intent at
     * creation finishes it as well.
     */
    @Test
    public void wxPayEntryBroadcastsPayResultAndFinishes() {
        Application app = AppHost.device();
        ActivityController<? extends Activity> pay = fromWeChat(WXPayEntryActivity.class, 1, null);
        assertFalse(pay.get().isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        Intent result = new Intent(app, WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_baseresp_errcode", -2);
        // newIntent hands the second intent to the running activity; assertSame then checks that
        // getIntent() returns this very object rather than the creation intent.
        pay.newIntent(result);
        assertSame(result, pay.get().getIntent());
        assertTrue(pay.get().isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("ACTION_REVEIVE_PAY_WX_RESULT", sent.get(0).getAction());
        // The error code -2 must come through unchanged; the 0 default of getIntExtra would show
        // if the extra were missing.
        assertEquals(-2, sent.get(0).getIntExtra("errCode", 0));

        assertTrue(fromWeChat(WXPayEntryActivity.class, 5, null).get().isFinishing());
    }

    /**
     * A single listener records every report. Listeners must hear only changes of availability,
     * while AngApplication.isNetworkAvaliable follows every broadcast, repeats included.
     */
    @Test
    public void networkDetectorFollowsConnectivityAndTellsListenersOnFlips() {
        Application app = AppHost.device();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        List<Boolean> told = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        NetworkStatusListener listener = (available, type) -> {
            told.add(available);
            types.add(type);
        };
        NetworkDetector.addListener(listener);
        try {
            // Whether the first up broadcast counts as a change depends on the state left from
            // launch, so its reports are cleared and only the repeat is checked.
            shadowOf(cm).setActiveNetworkInfo(up);
            connectivityChanged(app);
            told.clear();
            connectivityChanged(app);
            assertTrue(AngApplication.isNetworkAvaliable);
            assertTrue(told.isEmpty());

            shadowOf(cm).setActiveNetworkInfo(null);
            connectivityChanged(app);
            connectivityChanged(app);
            assertFalse(AngApplication.isNetworkAvaliable);
            shadowOf(cm).setActiveNetworkInfo(up);
            connectivityChanged(app);
            assertTrue(AngApplication.isNetworkAvaliable);
            // Two down broadcasts and one up give exactly one false and one true; the repeated
            // down adds nothing.
            assertEquals(List.of(false, true), told);

            // An LTE phone network is high-speed mobile (3).
            shadowOf(cm).setActiveNetworkInfo(null);
            connectivityChanged(app);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
            connectivityChanged(app);
            assertEquals(3, (int) types.get(types.size() - 1));
        } finally {
            // addListener is static, so the registration would outlive this test unless it is
            // removed here.
            NetworkDetector.removeListener(listener);
        }
    }

    /**
     * The broadcast is limited to the app's own package, and the looper is idled so the receiver
     * has run before the caller asserts.
     */
    private static void connectivityChanged(Application app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        AppHost.idle();
    }

    /**
     * An exception thrown on a plain thread must end up both in a new file under
     * StoragePaths.appDir/crash and in the handler that was already the default, which here
     * records it.
     */
    @Test
    public void uncaughtExceptionIsWrittenToCrashFileThenPassedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // The recording handler is set before AppHost.device() runs, and the original default is
        // put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            AppHost.device();
            File dir = new File(StoragePaths.appDir, "crash");
            File[] old = dir.listFiles();
            // Old crash files are deleted so that exactly one can be expected. listFiles returns
            // null when the directory does not exist yet, hence the null guard.
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
            IllegalStateException boom = new IllegalStateException("boom in worker");
            Thread worker = new Thread(() -> {
                throw boom;
            });
            // join returns only after the thread has died, and the uncaught-exception handler runs
            // on that thread before it dies, so both outcomes exist once join returns.
            worker.start();
            worker.join();
            assertEquals(List.of(boom), passedOn);
            File[] crashes = dir.listFiles();
            assertEquals(1, crashes.length);
            String text = new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8");
            // The file text doubles as the assertion message so a failure shows what was written;
            // the expected line is the Throwable's toString form.
            assertTrue(text, text.contains("java.lang.IllegalStateException: boom in worker"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

/*
 * Checks how TaskRequestManager requests travel to ApiServer and back to the two screens that made
 * them: the home MainActivity and the drawer's menu fragment. Seen wraps a screen's
 * TaskExecuteListener, so the screen still does its own handling (toasts, logout) while the test
 * records the tasks it allowed and the beans it received. The rules covered are server failure
 * toasts, logout on an unknown token, a failed bean of the requested class when the network is
 * down, refusal of a running key, cancelling on destroy, cached replies before network ones, and
 * progress dialogs of a retained fragment.
 */
package com.solverex.ai.framework;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.MainActivity;
import com.solverex.ai.app.AngApplication;
import com.solverex.ai.manager.TaskRequestManager;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.task.KeyedAsyncTask;
import com.solverex.ai.task.TaskExecuteListener;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.BindMobileGetSmsBean;
import com.solverex.ai.task.bean.HomeBean;
import com.solverex.ai.task.bean.WxOAuthBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of requests and their replies, in activities (MainActivity) and fragments (MenuFragment), against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    /** Stands between a real screen and TaskRequestManager: the screen handles every call, the test sees them. */
    private static final class Seen implements TaskExecuteListener {
        final TaskExecuteListener screen;
        /**
         * Holds only tasks the screen agreed to create, in order; a refused repeat of a running
         * key never lands here.
         */
        final List<KeyedAsyncTask> tasks = new ArrayList<>();
        /**
         * Every delivered bean is added before the screen sees it, so answer() can pick out the
         * n-th reply by index.
         */
        final List<BaseBean> beans = new ArrayList<>();

        Seen(TaskExecuteListener screen) {
            this.screen = screen;
        }

        @Override
        public boolean onTaskIsCreateable(int key, Object parameter, KeyedAsyncTask task) {
            // The screen's answer is passed through unchanged, so whether a task starts stays the
            // screen's and the manager's decision; Seen only records it.
            boolean created = screen.onTaskIsCreateable(key, parameter, task);
            if (created) {
                tasks.add(task);
            }
            return created;
        }

        @Override
        public void onTaskResult(int key, Object parameter, BaseBean bean) {
            beans.add(bean);
            screen.onTaskResult(key, parameter, bean);
        }

        /**
         * Sends a POST through the singleton manager with null for the third argument and this
         * wrapper as listener. Params are flat name/value pairs, such as "mobile", "12". It
         * returns this so the call can chain into answer().
         */
        Seen ask(int key, String action, Class<? extends BaseBean> type, boolean cache, String... params) {
            TaskRequestManager.getInstance().request(key, action, null, "POST", this, type, cache, params);
            return this;
        }

        /**
         * The count is taken before waiting, so a bean already delivered during ask, such as a
         * cached reply, is skipped and the next one is returned. The assertion fails if none
         * arrives within AppHost.await's limit.
         */
        BaseBean answer() {
            int n = beans.size();
            assertTrue(AppHost.await(() -> beans.size() > n));
            return beans.get(n);
        }
    }

    /**
     * Index 0 is the activity itself and index 1 the fragment in R.id.fragment_drawer_menu; both
     * must implement TaskExecuteListener or the casts fail.
     */
    private static List<TaskExecuteListener> screens(Activity home) {
        return List.of((TaskExecuteListener) home, (TaskExecuteListener) ((FragmentActivity) home)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_drawer_menu));
    }

    /**
     * Uses key 9001 and plain BaseBean, waits for the reply, and returns the toast it caused. The
     * reset first keeps an earlier toast from being returned.
     */
    private static String toastOf(TaskExecuteListener screen, String action, String... params) {
        ShadowToast.reset();
        new Seen(screen).ask(9001, action, BaseBean.class, false, params).answer();
        return AppHost.toast();
    }

    /**
     * Each screen gets three server rejections: a too-short mobile, a validation with no fields,
     * and a validation with a real vToken but the issued code with a digit appended. Each must
     * show the server's own message as the toast.
     */
    @Test
    public void failureStatusesToastTheServerMessage() {
        for (TaskExecuteListener screen : screens(AppHost.launch().get())) {
            assertEquals("请输入正确的手机号码", toastOf(screen, "User/BindMobile_GetSms", "mobile", "12"));
            assertEquals("请输入手机号码和验证码", toastOf(screen, "User/BindMobile_Validate"));
            String mobile = "13800138000";
            BindMobileGetSmsBean sms = (BindMobileGetSmsBean) new Seen(screen)
                    .ask(9002, "User/BindMobile_GetSms", BindMobileGetSmsBean.class, false, "mobile", mobile).answer();
            assertEquals("验证码错误", toastOf(screen, "User/BindMobile_Validate", "mobile", mobile,
                    "vCode", ApiServer.smsCode(mobile) + "9", "vToken", sms.getData().getvToken()));
        }
    }

    /**
     * With the server reset after launch, the drawer's WeChat authorisation is the first request
     * to carry the unknown token. The reply must log out exactly as it does for MainActivity:
     * clear the token, toast, finish, and restart with CLEAR_TOP.
     */
    @Test
    public void unknownTokenInTheDrawerLogsOutAndReturnsHome() {
        Activity home = AppHost.launch().get();
        ApiServer.reset(); // the server forgets the tourist: its token is now unknown
        home.findViewById(R.id.tv_nickname).performClick();
        PopupWindow auth = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        auth.getContentView().findViewById(R.id.widget_pw_wechat_auth).performClick();
        assertTrue(AppHost.await(home::isFinishing));
        assertEquals(home.getString(R.string.login_info_invalid), AppHost.toast());
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("", UserSession.getInstance().getToken());
    }

    /**
     * With the server stopped, each screen asks for Home/Index under a different bean class,
     * HomeBean for the activity and WxOAuthBean for the fragment. The failed bean must still be of
     * that class, with status -1 and the err_internet text as both its message and the toast.
     */
    @Test
    public void networkFailureReachesTheScreenAsFailedBeanOfItsClass() {
        List<TaskExecuteListener> screens = screens(AppHost.launch().get());
        AppHost.server().stop();
        try {
            List<Class<? extends BaseBean>> asked = List.of(HomeBean.class, WxOAuthBean.class);
            for (int i = 0; i < 2; i++) {
                ShadowToast.reset();
                BaseBean bean = new Seen(screens.get(i)).ask(9003, "Home/Index", asked.get(i), false).answer();
                assertSame(asked.get(i), bean.getClass());
                assertEquals(-1, bean.getStatus());
                String failed = RuntimeEnvironment.getApplication().getString(R.string.err_internet);
                assertEquals(failed, bean.getMsg());
                assertEquals(failed, AppHost.toast());
            }
        } finally {
            AppHost.server();
        }
    }

    /**
     * The same key 9004 twice in a row gives one task, because the second ask is refused while the
     * first runs. After the answer and settle exactly one bean has arrived, since the refused ask
     * gives none. The key is then free: a third ask creates a second task.
     */
    @Test
    public void repeatedKeyIsRefusedWhileItsRequestRuns() {
        for (TaskExecuteListener screen : screens(AppHost.launch().get())) {
            Seen seen = new Seen(screen).ask(9004, "Home/Index", HomeBean.class, false);
            seen.ask(9004, "Home/Index", HomeBean.class, false);
            assertEquals(1, seen.tasks.size());
            seen.answer();
            AppHost.settle();
            assertEquals(1, seen.beans.size());
            seen.ask(9004, "Home/Index", HomeBean.class, false).answer();
            assertEquals(2, seen.tasks.size());
        }
    }

    /**
     * Keys 9005 and 9006 go to the activity and the fragment in turn. Destroying the activity must
     * cancel both tasks, deliver neither bean, and leave AngApplication.taskObserver with no
     * observers.
     */
    @Test
    public void destroyingTheScreenCancelsItsRunningRequests() {
        ActivityController<? extends Activity> home = AppHost.launch();
        List<Seen> seen = new ArrayList<>();
        int key = 9005;
        for (TaskExecuteListener screen : screens(home.get())) {
            seen.add(new Seen(screen).ask(key++, "Home/Index", HomeBean.class, false));
        }
        home.destroy();
        AppHost.settle();
        for (Seen s : seen) {
            assertTrue(s.tasks.get(0).isCancelled());
            assertTrue(s.beans.isEmpty());
        }
        assertEquals(0, AngApplication.taskObserver.countObservers());
    }

    /**
     * For each screen, a cached Home/Index (key 9006) reads the current nickname, key 9007 renames
     * the user on the server, and key 9008 asks again with the cache flag. The cached bean is
     * already in seen.beans when ask returns, with the old name, status 1 and useCache set. The
     * next bean comes from the network with the new name and useCache false.
     */
    @Test
    public void cachedHomeArrivesFirstThenTheNetworkOne() throws Exception {
        Activity home = AppHost.launch().get(); // its Home/Index with the cache flag stored the reply
        // useCache is a private field of BaseBean, so it is read through reflection.
        Field useCache = BaseBean.class.getDeclaredField("useCache");
        useCache.setAccessible(true);
        String[] names = {"小明", "小红"};
        int i = 0;
        for (TaskExecuteListener screen : screens(home)) {
            String before = ((HomeBean) new Seen(screen).ask(9006, "Home/Index", HomeBean.class, true).answer())
                    .getData().getNickname();
            new Seen(screen).ask(9007, "User/UpdateNickname", BaseBean.class, false, "nickname", names[i]).answer();
            Seen seen = new Seen(screen).ask(9008, "Home/Index", HomeBean.class, true);
            assertEquals(1, seen.beans.size());
            HomeBean cached = (HomeBean) seen.beans.get(0);
            assertEquals(before, cached.getData().getNickname());
            // writeObject throws NotSerializableException if any field reachable from the data
            // object cannot be serialised, which fails the test.
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(cached.getData()); // slogan included
            assertEquals(1, cached.getStatus());
            assertTrue(useCache.getBoolean(cached));
            HomeBean network = (HomeBean) seen.answer();
            assertEquals(names[i++], network.getData().getNickname());
            assertFalse(useCache.getBoolean(network));
        }
    }

    /**
     * A show/dismiss pair runs before the activity is recreated. The menu must then be the same
     * fragment instance, and a new progress dialog must be built on the new activity rather than
     * the destroyed one.
     */
    @Test
    public void retainedDrawerShowsItsProgressOnTheRecreatedScreen() {
        ActivityController<? extends Activity> home = AppHost.launch();
        AbsBaseFragment menu = (AbsBaseFragment) screens(home.get()).get(1);
        menu.showProgressDialog();
        menu.dismissProgressDialog();
        home.recreate();
        AppHost.settle();
        assertSame(menu, screens(home.get()).get(1));
        menu.showProgressDialog();
        assertSame(home.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}

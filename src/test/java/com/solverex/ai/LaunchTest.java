/*
 * Runs the launch path end to end under Robolectric and checks three things on the home screen: a
 * non-empty token in UserSession, and, once the asynchronous load lands, the guest nickname and a
 * drawable in the main image.
 */
package com.solverex.ai;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.ai.activity.main.MainActivity;
import com.solverex.ai.manager.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher leads to the home screen, which saves a tourist token and shows the home data. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensHomeWithTouristTokenAndHomeData() {
        Activity home = AppHost.launch().get();
        assertTrue(home instanceof MainActivity);
        assertFalse(UserSession.getInstance().getToken().isEmpty());
        TextView nickname = home.findViewById(R.id.tv_nickname);
        // The nickname and image fill in only after the home data arrives, so both are polled with
        // AppHost.await instead of being read at once.
        assertTrue(AppHost.await(() -> "访客".contentEquals(nickname.getText())));
        ImageView slogan = home.findViewById(R.id.iv_main);
        assertTrue(AppHost.await(() -> slogan.getDrawable() != null));
    }
}

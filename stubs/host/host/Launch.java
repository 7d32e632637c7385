/*
 * Starts the app in its host: the API stand-in on localhost, then the app under Robolectric from
 * its launcher (WelcomeActivity -> MainActivity), and prints what the home screen shows.
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.ai.R;
import com.solverex.ai.manager.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void home() {
        Activity home = AppHost.launch().get();
        AppHost.settle();
        TextView nickname = home.findViewById(R.id.tv_nickname);
        ImageView slogan = home.findViewById(R.id.iv_main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("screen:   " + home.getClass().getSimpleName());
        System.out.println("token:    " + UserSession.getInstance().getToken());
        System.out.println("nickname: " + (nickname == null ? "-" : nickname.getText()));
        System.out.println("slogan:   " + (slogan != null && slogan.getDrawable() != null ? "loaded" : "not loaded"));
        System.out.println("dialog:   " + (dialog != null && dialog.isShowing() ? "showing" : "none"));
        System.out.println("toast:    " + AppHost.toast());
        System.out.println("picture:  " + AppHost.screenshot(home, "home").getAbsolutePath());
    }
}

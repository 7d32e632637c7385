/*
 * Hosts the main screen with a left drawer and loads the home data on creation. When no token is
 * stored, it first fetches a tourist token and saves it, then asks for the home data. A successful
 * home reply is posted on EventBus tagged "GET_HOME_DATA". The back key needs two presses within a
 * second to leave.
 */
package com.solverex.ai.activity.main;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;

import com.solverex.ai.R;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.framework.BaseTaskActivity;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.HomeBean;
import com.solverex.ai.task.bean.TouristsBean;
import com.solverex.ai.util.StringUtils;

import org.simple.eventbus.EventBus;

public class MainActivity extends BaseTaskActivity {
    private DrawerLayout mDrawerLayout;
    /**
     * Holds the time of the last back press that showed the exit toast; it starts at 0, so the
     * first press always shows the toast.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        getHomePage();
    }

    private void getHomePage() {
        // Without a stored token a tourist token is requested first, and its reply saves the token
        // and calls this method again for the home data.
        if (StringUtils.isEmpty(UserSession.getInstance().getToken())) {
            requestAsync(1012, "User/Tourists", "GET", TouristsBean.class);
        } else {
            requestAsync(1002, "Home/Index", "GET", HomeBean.class, true);
        }
    }

    @Override
    public void onTaskResult(int what, Object result, BaseBean bean) {
        super.onTaskResult(what, result, bean);
        switch (what) {
            case 1012:
                if (bean.isStatusSuccess()) {
                    TouristsBean touristsBean = (TouristsBean) bean;
                    UserSession.getInstance().saveLogin(touristsBean.getData().getToken(), false);
                    getHomePage();
                }
                break;
            case 1002:
                if (bean.isStatusSuccess()) {
                    HomeBean homeBean = (HomeBean) bean;
                    HomeBean.Data homeData = homeBean.getData();
                    // The home data goes out on EventBus tagged "GET_HOME_DATA" for its
                    // subscribers.
                    homeData.setActionName("GET_HOME_DATA");
                    EventBus.getDefault().post(homeData);
                }
                break;
            default:
                break;
        }
    }

    public void openLeftDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void closeLeftDrawer() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the left drawer is open, the back key is consumed and nothing else happens.
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                return true;
            }
            // A press more than 1000 ms after the last toast shows the toast again and is
            // consumed, while a second press within 1000 ms goes to the superclass; for example,
            // with presses at 5000 and 5600 ms, the second comes 600 ms later and passes through.
            if (System.currentTimeMillis() - mExitTime > 1000) {
                showToast(R.string.double_back_logout);
                mExitTime = System.currentTimeMillis();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

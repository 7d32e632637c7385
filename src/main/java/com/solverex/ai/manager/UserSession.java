/*
 * Keeps login state in preferences. saveLogin stores the token and WeChat flag, and getToken and
 * isWxOauth read them back. logout blanks the stored cookie keys and token, drops the HTTP
 * client's cookies and resets the request counter.
 */
package com.solverex.ai.manager;

import com.solverex.ai.app.AngApplication;
import com.solverex.ai.counter.RequestCounter;
import com.solverex.ai.util.PrefUtil;

/**
 * 主要用来登陆、退出登陆时处理。
 */
public class UserSession {

    private UserSession() {
    }

    private static UserSession instance;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * 退出登陆
     */
    public void logout() {
        // logout leaves KEY_ISWXOAUTH untouched, so isWxOauth keeps its last value until the next
        // saveLogin.
        clearCookies();
        clearToken();
        AngApplication.httpClient.setCookies(null);
        RequestCounter.getInstance().reset();
    }

    private void clearCookies() {
        PrefUtil.putString("cookie_keys", "");
    }

    public void saveLogin(String token,boolean isWxOauth){
        PrefUtil.putString("key_token",token);
        PrefUtil.putBoolean("KEY_ISWXOAUTH",isWxOauth);
    }

    private void clearToken() {
        PrefUtil.putString("key_token","");
    }

    public String getToken(){
        // An empty string means no token was saved or the user logged out.
        return PrefUtil.getString("key_token", "");
    }

    /**
     * 是否微信登陆
     */
    public boolean isWxOauth(){
        return PrefUtil.getBoolean("KEY_ISWXOAUTH", false);
    }
}

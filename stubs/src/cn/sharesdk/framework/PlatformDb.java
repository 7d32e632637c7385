// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account a platform
// keeps (token, user id, name, icon); empty until the platform is authorized.
package cn.sharesdk.framework;

public class PlatformDb {

    String token;
    String userId;
    String userName;
    String userIcon;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public boolean isValid() {
        return token != null && userId != null;
    }

    void clear() {
        token = null;
        userId = null;
        userName = null;
        userIcon = null;
    }
}

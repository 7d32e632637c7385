// Stand-in for ShareSDK's cn.sharesdk.framework.Platform. Sign-in and sharing are remote
// services: here every action ends asynchronously on the main thread (a main-looper Handler post)
// in the listener's onComplete, unless ShareSDK.setNextAction asked for onError / onCancel.
// authorize() signs in with an account of its own: user id "<platform name>_<id fixed for this
// process>", token "<platform name>_token_<counter>" (new on every authorization).
// showUser() signs in when needed and hands onComplete the map userId, userName, userIcon, token.
// share() records its ShareParams (ShareSDK.getShared(name)) when it completes.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final String USER = UUID.randomUUID().toString().substring(0, 8);
    private static int sTokenCounter;

    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    public abstract String getName();

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Always reports the client as usable in this stub, whereas ShareSDK checks whether the
     * platform's own app is installed on the device.
     */
    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return mDb.isValid();
    }

    /**
     * The removeCookie flag is ignored here and only the stored account is cleared, while ShareSDK
     * also drops the platform's web cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        mDb.clear();
    }

    public void authorize() {
        act(ACTION_AUTHORIZING, null);
    }

    public void showUser(String account) {
        act(ACTION_USER_INFOR, null);
    }

    public void share(ShareParams params) {
        act(ACTION_SHARE, params);
    }

    private void act(final int action, final ShareParams params) {
        final int next = ShareSDK.takeNextAction();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener listener = mListener;
                if (next == ShareSDK.NEXT_ERROR) {
                    if (listener != null) {
                        listener.onError(Platform.this, action, new Throwable(getName() + " action " + action + " failed"));
                    }
                    return;
                }
                if (next == ShareSDK.NEXT_CANCEL) {
                    if (listener != null) {
                        listener.onCancel(Platform.this, action);
                    }
                    return;
                }
                HashMap<String, Object> res = new HashMap<String, Object>();
                if (action == ACTION_SHARE) {
                    ShareSDK.record(getName(), params);
                } else {
                    if (action == ACTION_AUTHORIZING || !mDb.isValid()) {
                        signIn();
                    }
                    res.put("userId", mDb.getUserId());
                    res.put("userName", mDb.getUserName());
                    res.put("userIcon", mDb.getUserIcon());
                    res.put("token", mDb.getToken());
                }
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    private void signIn() {
        synchronized (Platform.class) {
            mDb.token = getName() + "_token_" + (++sTokenCounter);
        }
        mDb.userId = getName() + "_" + USER;
        mDb.userName = getName() + "用户";
        // The icon is always empty in this stub, unlike a real sign-in, which fills in the
        // account's avatar address.
        mDb.userIcon = "";
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String imagePath;
        private String imageUrl;
        private String url;
        private String titleUrl;
        private int shareType;
        private String site;
        private String siteUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}

/*
 * Carries the data of an OAuth response: a touristsToken, the avatar and nickname, and two flags,
 * hasBodyData and mobileOAuth. All five fields are only read through getters, and getData returns
 * null until data is filled.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class WxOAuthBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String touristsToken;
        private String avatar;
        private String nickname;
        /**
         * Both flags read false when they were never filled.
         */
        private boolean hasBodyData;
        private boolean mobileOAuth;

        public String getTouristsToken() {
            return touristsToken;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public boolean isHasBodyData() {
            return hasBodyData;
        }

        public boolean isMobileOAuth() {
            return mobileOAuth;
        }
    }
}

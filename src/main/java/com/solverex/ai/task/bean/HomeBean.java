/*
 * Response bean for the home screen. Data holds the avatar, nickname, an action name, a nested
 * Slogens quote, a help text and three boolean flags. actionName is the only Data field with a
 * setter, so it is the one value code here can replace after the bean is built.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class HomeBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        private String avatar;
        private String nickname;
        private String actionName;
        /**
         * Defaults to null. getSlogens returns it as is, so callers check before reading the
         * author, content or image URL.
         */
        private Slogens slogens;
        private String bodyFatHelp;
        /**
         * The three flags are primitive booleans, so any unset flag reads false.
         */
        private boolean isWxOAuth;
        private boolean isMobileOAuth;
        private boolean hasBodyData;

        public String getBodyFatHelp() {
            return bodyFatHelp;
        }

        /**
         * The getter adds an "is" prefix to hasBodyData, while the two OAuth flags keep their
         * field names.
         */
        public boolean isHasBodyData() {
            return hasBodyData;
        }

        public boolean isMobileOAuth() {
            return isMobileOAuth;
        }

        public void setActionName(String name) {
            actionName = name;
        }

        public String getActionName() {
            return actionName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public Slogens getSlogens() {
            return slogens;
        }

        public boolean isWxOAuth() {
            return isWxOAuth;
        }
    }

    /**
     * Serializable like the Data that holds it, and static, so it needs no enclosing HomeBean.
     */
    public static class Slogens implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized Slogens readable as long as the field layout
         * stays compatible.
         */
        private static final long serialVersionUID = 1L;
        private String author;
        private String content;
        private String imageUrl;

        public String getAuthor() {
            return author;
        }

        public String getContent() {
            return content;
        }

        public String getImageUrl() {
            return imageUrl;
        }

    }
}

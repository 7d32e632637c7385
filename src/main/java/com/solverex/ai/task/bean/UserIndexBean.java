/*
 * Response bean for the user profile. The bean wraps Data, which wraps a User holding avatar and
 * nickname strings. Each level is null until set, so getData().getUser() needs a null check at
 * both steps.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class UserIndexBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private User user;

        public User getUser() {
            return user;
        }

        public static class User implements Serializable {
            private static final long serialVersionUID = 1L;
            private String avatar;
            private String nickname;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}

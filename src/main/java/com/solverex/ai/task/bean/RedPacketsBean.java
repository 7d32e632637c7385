/*
 * Wraps one response's data object: amount, title and avatar as strings and a boolean isWxOauth
 * flag. Nothing here sets the fields; they are only read through getters, and getData returns null
 * until data is filled.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class RedPacketsBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String amount;
        private String title;
        private String avatar;
        private boolean isWxOauth;

        public String getAmount() {
            return amount;
        }

        public String getTitle() {
            return title;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isWxOauth() {
            return isWxOauth;
        }
    }
}

/*
 * Carries a response whose data holds one token string; getData returns null until data is filled.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class TouristsBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String token;

        public String getToken() {
            return token;
        }
    }
}

/*
 * Gson target whose data holds vToken, the verification-code credential; data or vToken stays null
 * when the reply leaves them out.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class BindMobileGetSmsBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String vToken;// 验证码凭证

        public String getvToken() {
            return vToken;
        }
    }
}

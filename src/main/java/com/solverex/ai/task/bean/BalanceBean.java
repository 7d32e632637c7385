/*
 * Gson target for a balance reply; data holds the balance and the cash-out lower limit as the
 * server's strings, and stays null when the reply has no data.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class BalanceBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Serializable, so the balance can go into an Intent or Bundle as a whole.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String balance;// 余额
        private String cashLimit;// 提现下限

        public String getBalance() {
            return balance;
        }

        public String getCashLimit() {
            return cashLimit;
        }
    }
}

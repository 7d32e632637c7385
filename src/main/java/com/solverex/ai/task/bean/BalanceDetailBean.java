/*
 * Response bean for balance entries. BalanceDetailBean wraps a static Data whose details list
 * holds Detail records, each with a title, two handle strings and a double amount.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BalanceDetailBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Starts as null, and Data declares no setter, so callers check before iterating.
         */
        private ArrayList<Detail> details;

        public ArrayList<Detail> getDetails() {
            return details;
        }
    }

    /**
     * Detail is a non-static inner class, so each instance is tied to an enclosing
     * BalanceDetailBean, unlike the static Data.
     */
    public class Detail implements Serializable {

        private String title;
        private String handleOn;
        private String handleNo;
        private double amount;

        public double getAmount() {
            return amount;
        }

        public String getHandleNo() {
            return handleNo;
        }

        public String getHandleOn() {
            return handleOn;
        }

        public String getTitle() {
            return title;
        }

    }
}

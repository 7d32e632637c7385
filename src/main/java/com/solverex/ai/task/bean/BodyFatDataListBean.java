/*
 * Gson target for a list of past body-fat measurements; each HistoryData keeps weight, fat and
 * test time as the server's strings.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BodyFatDataListBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * null when the reply has no dataList key, so check for null before iterating.
         */
        private ArrayList<HistoryData> dataList;

        public ArrayList<HistoryData> getDataList() {
            return dataList;
        }
    }

    public static class HistoryData implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Numeric record id; it is 0 when the server leaves it out.
         */
        private int dataId;
        private String testTime;
        private String weight;
        private String bodyFat;
        /**
         * Selection state of the history list; never sent by the server.
         */
        private boolean select;

        public int getDataId() {
            return dataId;
        }

        public String getTestTime() {
            return testTime;
        }

        public String getWeight() {
            return weight;
        }

        public String getBodyFat() {
            return bodyFat;
        }

        public boolean isSelect() {
            return select;
        }

        /**
         * The only setter in this class; since the flag is a plain field, Serializable copies
         * carry the current selection with them.
         */
        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}

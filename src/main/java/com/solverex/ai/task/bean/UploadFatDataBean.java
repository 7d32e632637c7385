/*
 * Carries an upload response whose data holds an integer dataId, which is only read; weight and
 * eventActionsName are the only fields with setters. Data is Serializable with a fixed
 * serialVersionUID, so the filled object can travel in a Bundle or an Intent extra.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class UploadFatDataBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Stays 0 if never filled, the default for an int field.
         */
        private int dataId;
        /**
         * weight and eventActionsName are filled in by the app before the data is posted on the
         * event bus.
         */
        private String weight;
        private String eventActionsName;

        public int getDataId() {
            return dataId;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getEventActionsName() {
            return eventActionsName;
        }

        public void setEventActionsName(String eventActionsName) {
            this.eventActionsName = eventActionsName;
        }
    }
}

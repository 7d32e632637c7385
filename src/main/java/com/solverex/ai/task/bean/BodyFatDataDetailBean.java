/*
 * Response bean for one body-composition record. Data carries a record id, a test time and a
 * weight. Six further measures each pair a String value with an int status, and two floats hold
 * comparisons. Data defines only getters, so nothing in this file writes its fields.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class BodyFatDataDetailBean extends BaseBean {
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
         * Primitive int, so it reads 0 rather than null when unset.
         */
        private int dataId;
        private String weight;// 体重
        private String testTime;
        /**
         * Values are Strings and default to null. Callers that parse them as numbers must handle
         * null and non-numeric text before converting.
         */
        private String bmi;
        /**
         * Status ints default to 0, so an unset status cannot be told apart from a real status of
         * 0.
         */
        private int bmiStatus;// 体形
        private String bodyFat;
        private int bodyFatStatus;// 体脂率
        private String boneQuality;
        private int boneQualityStatus;// 骨量
        private String muscleRate;
        private int muscleRateStatus;// 肌肉比例
        private String visceralFat;
        private int visceralFatStatus;// 内脏脂肪
        private String waterContent;
        private int waterContentStatus;// 身体水份
        /**
         * Both comparisons are floats defaulting to 0.0, which looks the same as an actual zero
         * change.
         */
        private float compareToFirstTime;// 和第一次相比
        private float compareToLastTime;// 和上次相比

        public int getDataId() {
            return dataId;
        }

        public String getWeight() {
            return weight;
        }

        public String getTestTime() {
            return testTime;
        }

        public String getBmi() {
            return bmi;
        }

        public int getBmiStatus() {
            return bmiStatus;
        }

        public String getBodyFat() {
            return bodyFat;
        }

        public int getBodyFatStatus() {
            return bodyFatStatus;
        }

        public String getBoneQuality() {
            return boneQuality;
        }

        public int getBoneQualityStatus() {
            return boneQualityStatus;
        }

        public String getMuscleRate() {
            return muscleRate;
        }

        public int getMuscleRateStatus() {
            return muscleRateStatus;
        }

        public String getVisceralFat() {
            return visceralFat;
        }

        public int getVisceralFatStatus() {
            return visceralFatStatus;
        }

        public String getWaterContent() {
            return waterContent;
        }

        public int getWaterContentStatus() {
            return waterContentStatus;
        }

        public float getCompareToFirstTime() {
            return compareToFirstTime;
        }

        public float getCompareToLastTime() {
            return compareToLastTime;
        }
    }
}

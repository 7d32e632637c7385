/*
 * Response bean for a recognised dish picture. Data carries an id string, the dish name, image and
 * QR code URLs, a correctness flag, and the dish's components as a list of string lists.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PicDetailBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String aid;
        private String dishName;
        private String imageUrl;// 菜品图片
        /**
         * Each inner list holds the strings for one component. The getter returns this same list
         * object, so caller changes show up in the bean.
         */
        private ArrayList<ArrayList<String>> components;
        /**
         * Primitive boolean, so it reads false when unset.
         */
        private boolean isCorrect;
        private String qrcodeUrl;

        public String getDishName() {
            return dishName;
        }

        public String getAid() {
            return aid;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public ArrayList<ArrayList<String>> getComponents() {
            return components;
        }

        public boolean isCorrect() {
            return isCorrect;
        }

        public String getQrcodeUrl() {
            return qrcodeUrl;
        }
    }
}

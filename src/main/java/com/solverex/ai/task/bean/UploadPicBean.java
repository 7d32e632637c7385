/*
 * Response bean for an uploaded picture. Data carries candidate dish names, an image URL, a name,
 * an id string, a QR code URL, a packet indicator kept as text, and a showRice flag. The nested
 * static Result pairs a name with components shaped as a list of string lists.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadPicBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private ArrayList<String> dishNames;
        /**
         * Kept as a String rather than a boolean, so callers compare its text and must allow for
         * null.
         */
        private String hasPacket;
        /**
         * Primitive boolean, so it reads false when unset.
         */
        private boolean showRice;
        private String imageUrl;// 图片
        private String name;
        private String aid;
        private String qrcodeUrl;

        public ArrayList<String> getDishNames() {
            return dishNames;
        }

        public String getQrcodeUrl() {
            return qrcodeUrl;
        }

        public String getHasPacket() {
            return hasPacket;
        }

        public boolean isShowRice() {
            return showRice;
        }

        public String getName() {
            return name;
        }

        public String getAid() {
            return aid;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * Static, so it can be created without a Data instance. Its components have the same
         * nested shape as PicDetailBean.Data.
         */
        public static class Result implements Serializable {
            private String name;
            private ArrayList<ArrayList<String>> components;

            public ArrayList<ArrayList<String>> getComponents() {
                return components;
            }

            public String getName() {
                return name;
            }
        }
    }
}

/*
 * Gson target for a list of photos; each Photo holds an aid and an image URL from the server, plus
 * a local selection flag.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * null when the reply has no photos key, so callers need a null check before iterating.
         */
        private ArrayList<Photo> photos;

        public ArrayList<Photo> getPhotos() {
            return photos;
        }
    }

    public static class Photo implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Kept as a string, so it can go back to the server in a request without conversion.
         */
        private String aid;
        private String imageUrl;
        /**
         * Selection state of the gallery; never sent by the server.
         */
        private boolean select;

        public String getAid() {
            return aid;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isSelect() {
            return select;
        }

        /**
         * The only setter; the gallery flips it per item, and because it is a plain field it stays
         * on the object until it is set again.
         */
        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}

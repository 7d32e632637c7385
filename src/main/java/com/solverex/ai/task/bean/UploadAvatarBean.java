/*
 * Carries the response to an avatar upload, whose data holds the image url of the new avatar.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class UploadAvatarBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String imageUrl;// 头像地址

        public String getImageUrl() {
            return imageUrl;
        }
    }
}

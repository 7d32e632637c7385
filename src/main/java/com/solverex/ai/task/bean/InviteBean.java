/*
 * Gson target for the invite page: avatar, QR-code image, nickname and share link, all as strings;
 * keys missing from the reply stay null.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class InviteBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String avatar;
        private String qrcode;// 邀请二维码图片
        private String nickname;
        /**
         * A link that can be passed as the url to a web-page share.
         */
        private String shareUrl;

        public String getAvatar() {
            return avatar;
        }

        public String getQrcode() {
            return qrcode;
        }

        public String getNickname() {
            return nickname;
        }

        public String getShareUrl() {
            return shareUrl;
        }
    }
}

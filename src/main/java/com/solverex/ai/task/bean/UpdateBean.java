/*
 * Describes an available update as a response's data: a force flag, an integer versioncode, the
 * update text and the package url. Callers read it through getters; nothing here compares
 * versions.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class UpdateBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean force;// 强制更新
        private int versioncode;
        private String updateContent;
        private String url;// 安装包地址

        public boolean isForce() {
            return force;
        }

        public int getVersioncode() {
            return versioncode;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public String getUrl() {
            return url;
        }
    }
}

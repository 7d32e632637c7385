/*
 * Carries the data of a share response: whether a red packet came with it and that packet's rid.
 * Both values are only read here.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class ShareBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean hasPacket;// 是否有红包
        private String rid;// 红包id

        public boolean isHasPacket() {
            return hasPacket;
        }

        public String getRid() {
            return rid;
        }
    }
}

package com.solverex.ai.task.bean;

/**
 * Common part of every server reply: {"status":N,"msg":"...","data":{...}}.
 */
public class BaseBean {
    private int status;
    private String msg;
    private int taskKey;
    private boolean useCache;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(int taskKey) {
        this.taskKey = taskKey;
    }

    /**
     * Set on beans read back from the local cache.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isStatusSuccess() {
        return status == 1;
    }
}

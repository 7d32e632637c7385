/*
 * Holds a total request count and a pending count in a single lazily created instance; reset sets
 * both back to zero.
 */
package com.solverex.ai.counter;

/**
 * 请求计数器
 */
public class RequestCounter {
    /** 总请求数量 */
    private int requestCount;
    /** 阻塞请求数 */
    private int pendingCount;

    private static RequestCounter instance;

    private RequestCounter() {

    }

    public static RequestCounter getInstance() {
        if (null == instance) {
            instance = new RequestCounter();
        }

        return instance;
    }

    public void reset() {
        requestCount = 0;
        pendingCount = 0;
    }
}

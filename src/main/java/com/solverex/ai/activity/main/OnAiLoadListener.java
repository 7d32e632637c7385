/*
 * Holds one AI-load-finished callback in a static field, so setting it through any instance
 * replaces the one every reader sees.
 */
package com.solverex.ai.activity.main;

/**
 * 保存AI加载完成的监听器
 */
public class OnAiLoadListener {
    public static OnAiLoadfinishListener loadfinishListener;

    public void setLoadfinishListener(OnAiLoadfinishListener loadfinishListener) {
        OnAiLoadListener.loadfinishListener = loadfinishListener;
    }

    public interface OnAiLoadfinishListener {
        void aiLoadfinish();
    }
}

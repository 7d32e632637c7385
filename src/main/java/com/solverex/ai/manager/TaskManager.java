package com.solverex.ai.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background jobs such as photo uploads off the main thread, one after another.
 */
public class TaskManager {
    private static TaskManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskManager() {
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Queues the job behind those already waiting.
     */
    public void addTask(Runnable runnable) {
        executor.execute(runnable);
    }
}

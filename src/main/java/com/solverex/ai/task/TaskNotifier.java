package com.solverex.ai.task;

import java.util.Observable;

public class TaskNotifier extends Observable {
    public void notifyTaskKey(Integer taskKey) {
        // Without setChanged, notifyObservers delivers nothing to any observer.
        setChanged();
        notifyObservers(taskKey);
    }

    /**
     * Called when a screen goes away: every running task with this key cancels itself.
     */
    public void removeObserver(int taskKey) {
        notifyTaskKey(taskKey);
    }
}

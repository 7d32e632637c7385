package com.solverex.ai.task;

import java.util.Observable;

public class TaskNotifier extends Observable {
    public void notifyTaskKey(Integer taskKey) {
        // Without setChanged, notifyObservers delivers nothing to any observer.
        setChanged();
        notifyObservers(taskKey);
    }
}

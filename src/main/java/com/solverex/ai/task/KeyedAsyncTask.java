package com.solverex.ai.task;

import android.os.AsyncTask;

import com.solverex.ai.app.AngApplication;
import com.solverex.ai.task.bean.BaseBean;

import java.util.Observable;
import java.util.Observer;

/**
 * Async task with an integer key that cancels itself when a notifier broadcasts that key.
 */
public abstract class KeyedAsyncTask extends AsyncTask<Object, Object, BaseBean> implements Observer {
    protected Integer taskKey = -1;
    protected TaskPostListener listener = null;

    public KeyedAsyncTask(int taskKey, TaskPostListener listener) {
        this.listener = listener;
        this.taskKey = taskKey;
    }

    @Override
    protected void onPostExecute(BaseBean bean) {
        deliverResult(bean);
    }

    protected void deliverResult(BaseBean bean) {
        super.onPostExecute(bean);

        if (bean != null) {
            // Tag the result with this task's key; a null result stays untagged.
            bean.setTaskKey(taskKey);
        }

        AngApplication.taskObserver.deleteObserver(this);

        // listener must be non-null, and it also receives null results.
        listener.onResult(bean);
    }

    /**
     * A cancelled task leaves the notifier too; its listener hears nothing, as its screen is gone.
     */
    @Override
    protected void onCancelled(BaseBean bean) {
        AngApplication.taskObserver.deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Cancel this task when the notified key matches its own key
        if (taskKey == data || (taskKey != null && taskKey.equals(data))) {
            // Only a running task is cancelled; pending or finished tasks are left alone.
            if (this.getStatus() == Status.RUNNING) {
                this.cancel(true);
            }
        }
    }
}

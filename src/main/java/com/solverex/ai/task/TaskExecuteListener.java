/*
 * Callbacks keyed by task type and key: a boolean creation check, then result delivery.
 */
package com.solverex.ai.task;

import com.solverex.ai.task.bean.BaseBean;

public interface TaskExecuteListener {
    public boolean onTaskIsCreateable(int taskType, Object key, KeyedAsyncTask currentTask);

    public void onTaskResult(int taskType, Object key, BaseBean bean);
}

/*
 * Single callback that KeyedAsyncTask.deliverResult calls with the finished bean, which may be
 * null.
 */
package com.solverex.ai.task;

import com.solverex.ai.task.bean.BaseBean;

public interface TaskPostListener {
    public void onResult(BaseBean bean);
}

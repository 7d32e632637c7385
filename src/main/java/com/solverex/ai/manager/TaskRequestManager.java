/*
 * Sends HTTP requests as HttpTask instances on the shared AsyncTask thread pool, optionally
 * delivering a cached JSON response first. request builds a cache key from the params and passes
 * any cached bean to the listener. It then wraps the listener in a TaskPostListener and lets the
 * listener veto the network task before it runs. The single instance is created lazily under the
 * class lock.
 */
package com.solverex.ai.manager;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.solverex.ai.db.dao.JsonDataDao;
import com.solverex.ai.http.HTTPConstant;
import com.solverex.ai.task.HttpTask;
import com.solverex.ai.task.TaskExecuteListener;
import com.solverex.ai.task.TaskPostListener;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.util.AppLogger;

public class TaskRequestManager implements HTTPConstant {
	private TaskRequestManager() {

	}

	private static TaskRequestManager instance;

	public static final synchronized TaskRequestManager getInstance() {
		if (instance == null) {
			instance = new TaskRequestManager();
		}
		return instance;
	}

    public void request(final int taskId, final String url, final Object tag, final String getOrPost, final TaskExecuteListener listener, final Class<? extends BaseBean> beanClass, boolean useCache, String... params) {
        // Without a listener nothing is read from cache and no task is created.
        if (listener == null)
            return;
        if (useCache) {
            // The cache key is the params joined by commas, e.g. ("a", "b") gives "a,b", while no
            // params give "", and it is looked up together with the url.
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                int len = params.length;
                for (int i = 0; i < len; i++) {
                    sb.append(params[i]);
                    if (i != len - 1) {
                        sb.append(",");
                    }
                }
            }
            String json = JsonDataDao.getInstance().getJson(url, sb.toString());
            if (!TextUtils.isEmpty(json)) {
                try {
                    // The cached JSON is parsed into beanClass and marked with status 1 and
                    // useCache before delivery; a parse error is only printed, and the network
                    // request still goes ahead.
                    BaseBean bean=new com.google.gson.Gson().fromJson(json,beanClass);
                    bean.setStatus(1);
                    bean.setUseCache(true);
                    listener.onTaskResult(taskId, tag, bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        TaskPostListener tpl = new TaskPostListener() {
            @Override
            public void onResult(BaseBean result) {
                try {
                    // Reports with the result's own task key rather than the captured taskId;
                    // listener exceptions are logged, not rethrown.
                    listener.onTaskResult(result.getTaskKey(), tag, result);
                } catch (Exception e) {
                    AppLogger.logException("TaskRequestManager", e);
                }
            }
        };
        HttpTask task = new HttpTask(taskId, url, getOrPost, tpl, beanClass, useCache);
        // Returning false sends no request, though a cached result may already have been delivered
        // above.
        boolean isCreateable = listener.onTaskIsCreateable(taskId, tag, task);
        if (AppLogger.warnEnabled && isCreateable) {
            AppLogger.logInfoTagged("TaskRequestManager",
                    "requestAsync:{&url=" + url + "&isCreateable=" + isCreateable + "&getOrPost=" + getOrPost + "&beanClass=" + beanClass.getSimpleName() + "&params=" + java.util.Arrays.toString(params) + "}");
        }
        if (isCreateable) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}

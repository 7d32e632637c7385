/*
 * Activity that acts as listener for keyed requests sent through TaskRequestManager. Before a task
 * is created, onTaskIsCreateable rejects a second unfinished parameterless task under the same
 * key; otherwise it registers the task with the app-wide task observer and stores it in taskQueue.
 * onTaskResult removes the key and acts on the status: -4 returns to MainActivity and logs the
 * user out, and -1, -2 and -3 toast the server message. onDestroy unregisters every stored key.
 */
package com.solverex.ai.framework;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.solverex.ai.R;
import com.solverex.ai.activity.main.MainActivity;
import com.solverex.ai.app.AngApplication;
import com.solverex.ai.manager.TaskRequestManager;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.task.KeyedAsyncTask;
import com.solverex.ai.task.TaskExecuteListener;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.util.AppLogger;

/**
 * 抽象Activity基类
 * <p>
 * 任务处理，类似回调
 */
@SuppressWarnings("unused")
public abstract class BaseTaskActivity extends BaseCommonTitleActivity implements TaskExecuteListener {
    private static final String TAG = "BaseTaskActivity";

    /**
     * Maps each task key to its latest task; entries leave on result or in onDestroy.
     */
    protected SparseArray<KeyedAsyncTask> taskQueue = new SparseArray<>();

    @Override
    public boolean onTaskIsCreateable(int taskKey, Object parameter, KeyedAsyncTask task) {
        KeyedAsyncTask asyncTask = taskQueue.get(taskKey);
        // Only parameterless requests are de-duplicated; with a parameter, the new task replaces
        // the stored one. For example, if key 5 is still running, a second null-parameter request
        // for key 5 returns false.
        if (parameter == null && asyncTask != null) {
            if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                AppLogger.logWarningTagged(TAG, "Repeat the task presented in this activity taskKey="
                        + taskKey);
                return false;
            }
        }
        AngApplication.taskObserver.addObserver(task);
        taskQueue.put(taskKey, task);
        return true;
    }

    @Override
    public void onTaskResult(int taskKey, Object parameter, BaseBean result) {
        // Removed before the status is handled, so a handler can start a new request with the same
        // key.
        taskQueue.remove(taskKey);

        int status = result.getStatus();
        // Status 11 and any code not listed below cause no action.
        if (status != 11) {
            switch (status) {
                case -4: {
                    showToast(R.string.login_info_invalid);//返回到主页面
                    Intent intent = new Intent(BaseTaskActivity.this, MainActivity.class);
                    // CLEAR_TOP removes the activities above an existing MainActivity instead of
                    // stacking a new one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    // Logout runs after this activity has been finished and MainActivity has been
                    // started.
                    UserSession.getInstance().logout();
                    break;
                }
                case -3:
                case -1:
                    showToast(result.getMsg());
                    break;
                case -2:
                    showToast(result.getMsg());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (taskQueue != null && taskQueue.size() > 0) {
                int size = taskQueue.size();
                for (int i = 0; i < size; i++) {
                    // Observers are removed by key; any exception is swallowed so super.onDestroy
                    // still runs.
                    AngApplication.taskObserver.removeObserver(taskQueue.keyAt(i));
                }
                taskQueue.clear();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void requestAsync(int taskKey, String apiAction, String method, Class<? extends BaseBean> resultClass, String... params) {
        // Sends no parameter and no data cache, with the HTTP method taken from the caller.
        TaskRequestManager.getInstance().request(taskKey, apiAction, null, method, this, resultClass, false, params);
    }

    public void requestAsync(int taskKey, String apiAction, String method, Class<? extends BaseBean> resultClass,boolean needDataCache) {
        TaskRequestManager.getInstance().request(taskKey, apiAction, null, method, this, resultClass,needDataCache);
    }

    public void requestAsync(int taskKey, String apiAction, String method, Object parameter, Class<? extends BaseBean> resultClass, boolean needDataCache, String... params) {
        TaskRequestManager.getInstance().request(taskKey, apiAction, parameter, method, this,
                resultClass, needDataCache, params);
    }

    public void requestAsync(int taskKey, String apiAction, Class<? extends BaseBean> resultClass, String... params) {
        // Defaults the method to POST.
        requestAsync(taskKey, apiAction, "POST", resultClass, params);
    }

    public void requestAsync(int taskKey, String apiAction, Class<? extends BaseBean> resultClass) {
        // Passes an empty params array so the varargs overload above is chosen.
        requestAsync(taskKey, apiAction, "POST", resultClass, new String[]{});
    }

    public void requestAsync(int taskKey, String apiAction, Object parameter, Class<? extends BaseBean> resultClass, String... params) {
        TaskRequestManager.getInstance().request(taskKey, apiAction, parameter, "POST", this, resultClass, false, params);
    }

    public void requestAsync(int taskKey, String apiAction, Object parameter, String method, Class<? extends BaseBean> resultClass, String... params) {
        TaskRequestManager.getInstance().request(taskKey, apiAction, parameter, method, this, resultClass, false, params);
    }
}

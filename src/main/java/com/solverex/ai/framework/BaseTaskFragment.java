/*
 * Fragment version of the keyed request listener. It uses the same creation check and observer
 * registration as the activity, and the same status mapping on result. Observers are removed in
 * onDetach rather than onDestroy, and the -4 logout only runs while a host activity is still
 * attached. Request overloads default the method to POST, the parameter to null and data caching
 * to false unless given.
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
 * 抽象Fragment基类
 * <p>
 * 任务处理,类似回调
 */
@SuppressWarnings("unused")

public abstract class BaseTaskFragment extends AbsBaseFragment implements TaskExecuteListener {

    private static final String TAG = BaseTaskFragment.class.getSimpleName();

    /**
     * Maps each task key to its latest task; entries leave on result or in onDetach.
     */
    private SparseArray<KeyedAsyncTask> taskQueue = new SparseArray<>();

    @Override
    public boolean onTaskIsCreateable(int taskKey, Object parameter, KeyedAsyncTask task) {
        KeyedAsyncTask asyncTask = taskQueue.get(taskKey);
        // As in the activity, only a parameterless request whose stored task has not finished is
        // refused.
        if (parameter == null && asyncTask != null) {
            if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                AppLogger.logWarningTagged(TAG, "Repeat the task presented in this fragment taskKey="
                        + taskKey);
                return false;
            }
        }
        AngApplication.taskObserver.addObserver(task);
        taskQueue.put(taskKey, task);
        return true;
    }

    @Override
    public void onDetach() {
        // Every stored key is unregistered on detach; unlike the activity, exceptions are not
        // caught here.
        if (taskQueue != null && taskQueue.size() > 0) {
            int size = taskQueue.size();
            for (int i = 0; i < size; i++) {
                AngApplication.taskObserver.removeObserver(taskQueue.keyAt(i));
            }
            taskQueue.clear();
        }
        super.onDetach();
    }

    public void requestAsync(int taskKey, String apiAction, String method, Class<? extends BaseBean> resultClass, String... params) {
        TaskRequestManager.getInstance().request(taskKey, apiAction, null, method, this, resultClass, false, params);
    }

    public void requestAsync(int taskKey, String apiAction, String method, Class<? extends BaseBean> resultClass) {
        // Calls the manager without params, unlike the varargs overload above.
        TaskRequestManager.getInstance().request(taskKey, apiAction, null, method, this, resultClass, false);
    }

    public void requestAsync(int taskKey, String apiAction, Object parameter, String method, Class<? extends BaseBean> resultClass, boolean needDataCache, String... params) {
        TaskRequestManager.getInstance().request(taskKey, apiAction, parameter, method, this,
                resultClass, needDataCache, params);
    }

    public void requestAsync(int taskKey, String apiAction, Class<? extends BaseBean> resultClass, String... params) {
        requestAsync(taskKey, apiAction, "POST", resultClass, params);
    }

    public void requestAsync(int taskKey, String apiAction, Class<? extends BaseBean> resultClass) {
        // Resolves to the four-argument overload with an explicit method, which sends no params.
        requestAsync(taskKey, apiAction, "POST", resultClass);
    }

    public void requestAsync(int taskKey, String apiAction, Object parameter, boolean needDataCache, Class<? extends BaseBean> resultClass, String... params) {
        TaskRequestManager.getInstance().request(taskKey, apiAction, parameter, "POST", this, resultClass, needDataCache, params);
    }

    public void requestAsync(int taskKey, String apiAction, String method, Class<? extends BaseBean> resultClass,boolean needDataCache) {
        TaskRequestManager.getInstance().request(taskKey, apiAction, null, method, this, resultClass,needDataCache);
    }

    public void requestAsync(int taskKey, String apiAction, Object parameter, String method, Class<? extends BaseBean> resultClass, String... params) {
        TaskRequestManager.getInstance().request(taskKey, apiAction, parameter, method, this, resultClass, false, params);
    }

    @Override
    public void onTaskResult(int taskKey, Object parameter, BaseBean result) {

        // Removed first so the status handling can reissue the same key.
        taskQueue.remove(taskKey);

        int status = result.getStatus();
        if (status != 11) {
            switch (status) {
                case -4:
                    // Once the fragment is detached, getActivity is null, so a -4 result does
                    // nothing: no toast, no navigation and no logout.
                    if (getActivity() != null) {
                        showToast(R.string.login_info_invalid);//返回到主页面
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Goes through the overridden startActivity, which falls back to the
                        // cached host if the fragment cannot start it.
                        startActivity(intent);
                        getActivity().finish();
                        UserSession.getInstance().logout();
                    }
                    break;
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


}

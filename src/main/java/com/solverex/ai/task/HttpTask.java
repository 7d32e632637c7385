/*
 * Runs one HTTP request in the background and returns the parsed BaseBean. doInBackground hands
 * its arguments to executeRequest, which builds an HttpRequest from the id, URL, method, bean
 * class and cache flag fixed in the constructor. KeyedAsyncTask then delivers the result to the
 * listener.
 */
package com.solverex.ai.task;

import com.solverex.ai.http.HTTPConstant;
import com.solverex.ai.http.HttpRequest;
import com.solverex.ai.task.bean.BaseBean;

public class HttpTask extends KeyedAsyncTask implements HTTPConstant {
    private int taskId;
    private String url;
    private String method;
    private boolean useCache;
    private Class<? extends BaseBean> beanClass;

    public HttpTask(int taskId, String url, String method, TaskPostListener listener, Class<? extends BaseBean> beanClass, boolean useCache) {
        super(taskId, listener);
        this.taskId = taskId;
        this.url = url;
        this.method = method;
        this.beanClass = beanClass;
        this.useCache = useCache;
    }

    @Override
    protected BaseBean doInBackground(Object... params) {
        // The cast works only when the array given to execute is itself a String[]. An Object[]
        // that merely holds strings throws ClassCastException.
        return executeRequest((String[]) params);
    }

    protected BaseBean executeRequest(String... params) {
        HttpRequest request = new HttpRequest(taskId, url, method, beanClass, useCache, params);
        return request.execute();
    }
}

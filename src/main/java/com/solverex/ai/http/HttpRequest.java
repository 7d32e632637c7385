package com.solverex.ai.http;

import android.text.TextUtils;

import com.solverex.ai.R;
import com.solverex.ai.app.AngApplication;
import com.solverex.ai.db.dao.JsonDataDao;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.ResourceUtils;
import com.google.gson.Gson;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * One API call: sends the params (alternating name, value) plus token and ua to the server
 * address + action, and reads the JSON reply into the bean class. Never returns null: a failed
 * call gives a bean of the same class with status -1 and the network error message.
 */
public class HttpRequest implements HTTPConstant {
    private static final String TAG = "HttpRequest";
    private static final int STATUS_REQUEST_FAILED = -1;

    private int taskId;
    private String action;
    private String method;
    private Class<? extends BaseBean> beanClass;
    private boolean useCache;
    private String[] params;

    /**
     * @param url    the API action, for example "User/Tourists"
     * @param method METHOD_GET or METHOD_POST
     */
    public HttpRequest(int taskId, String url, String method, Class<? extends BaseBean> beanClass, boolean useCache, String... params) {
        this.taskId = taskId;
        this.action = url;
        this.method = method;
        this.beanClass = beanClass;
        this.useCache = useCache;
        this.params = params;
    }

    public BaseBean execute() {
        try {
            ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            if (params != null) {
                for (int i = 0; i + 1 < params.length; i += 2) {
                    pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
                }
            }
            String token = UserSession.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                pairs.add(new BasicNameValuePair("token", token));
            }
            pairs.add(new BasicNameValuePair("ua", AngApplication.ua));

            HttpClient client = AngApplication.httpClient;
            String json = (METHOD_GET.equals(method) ? client.get(action, pairs) : client.post(action, pairs)).getContent();
            AppLogger.logInfoTagged(TAG, taskId + " " + method + " " + action + " -> " + json);
            BaseBean bean = new Gson().fromJson(json, beanClass);
            if (bean != null) {
                if (useCache && bean.isStatusSuccess()) {
                    JsonDataDao.getInstance().saveJson(action, cacheKey(), json);
                }
                return bean;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG + " " + action, e);
        }
        return failedBean();
    }

    /**
     * The params joined by ",", as TaskRequestManager looks the cache up.
     */
    private String cacheKey() {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                sb.append(params[i]);
                if (i != params.length - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    private BaseBean failedBean() {
        BaseBean bean;
        try {
            bean = beanClass.newInstance();
        } catch (Exception e) {
            bean = new BaseBean();
        }
        bean.setStatus(STATUS_REQUEST_FAILED);
        bean.setMsg(ResourceUtils.getString(R.string.err_internet));
        return bean;
    }
}

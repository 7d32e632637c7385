/*
 * Uploads files to a server path and reports the outcome to an OnUploadListener through a static
 * Handler, so the callbacks run on the thread whose looper that Handler was bound to, not on the
 * uploading thread. Callers build an UploadRunnable with createUploadRunnable or
 * createAvatarUploadRunnable and run it on a worker thread. Its run calls the synchronized upload,
 * which adds the session token to the parameters, sends the request through
 * AngApplication.httpClient, parses the JSON into the given bean class and posts message 1, 2 or
 * 3. Once a request has been attempted, the files are deleted whether it succeeded or failed.
 */
package com.solverex.ai.activity.photo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solverex.ai.R;
import com.solverex.ai.app.AngApplication;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.task.bean.BaseBean;
import com.solverex.ai.task.bean.UploadAvatarBean;
import com.solverex.ai.task.bean.UploadPicBean;
import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.ResourceUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class UploadUtils {

    /**
     * Carries one result to uploadHandler: payload is a BaseBean for codes 1 and 2 or a String for
     * code 3, and extra holds the caller's requestCode boxed as an Integer.
     */
    private static class UploadMessage{
        Object payload;
        UploadUtils.OnUploadListener listener;
        Object extra;
    }

    /**
     * Holds all the upload arguments so the blocking call can be handed to a thread or executor;
     * run just forwards them to upload.
     */
    public static class UploadRunnable implements Runnable {
        private File[] files;
        private String url;
        private Class<? extends BaseBean> beanClass;
        private UploadUtils.OnUploadListener listener;
        private ArrayList<BasicNameValuePair> params;
        private String token;
        private int requestCode;


        public UploadRunnable(String url, File[] files, Class<? extends BaseBean> beanClass,
            ArrayList<BasicNameValuePair> params, String token, int requestCode, UploadUtils.OnUploadListener listener) {
            this.files = files;
            this.url = url;
            this.beanClass = beanClass;
            this.listener = listener;
            this.params = params;
            this.token = token;
            this.requestCode = requestCode;
        }

        @Override
        public void run() {
            UploadUtils.upload(url, files, beanClass, params, token, requestCode, listener);
        }
    }

    /**
     * Blocks on network I/O, so it must run off the main thread; being static synchronized, it
     * lets only one upload run at a time across all threads. With no listener, nothing is sent or
     * deleted. The requestCode comes back as extra in every callback, so one listener can tell its
     * requests apart.
     */
    public static synchronized void upload(String url, File[] files, Class<? extends BaseBean> beanClass,
                                           ArrayList<BasicNameValuePair> params, String token, int requestCode,
                                           final OnUploadListener listener){
        if(listener == null)
            return;

        // Rebuilds params in place and appends the session token, so the caller's list is changed
        // by this call.
        params = prepareParams(params, token);

        // A null or empty array ends with code 3 and skips both the request and the deletion step
        // below.
        if (files == null || files.length == 0) {
            UploadMessage uploadMessage = new UploadMessage();
            uploadMessage.payload = "\u6587\u4ef6\u4e0d\u5b58\u5728";
            uploadMessage.listener = listener;
            uploadMessage.extra = requestCode;
            uploadHandler.obtainMessage(3, uploadMessage).sendToTarget();
            return;
        }

        // Any exception in this block, whether from the request, from parsing or from a null bean
        // reaching isStatusSuccess, goes to the catch block and is reported as a failure.
        try {
            String json = AngApplication.httpClient.uploadFiles(url, files, params).getContent().toString();
            BaseBean bean = new Gson().fromJson(json, beanClass);
            AppLogger.logInfo("--wee json = " + json);
            // The server's own status chooses between success (code 1) and failure (code 2). Both
            // carry the parsed bean, so the listener can read its message.
            if (bean.isStatusSuccess()) {
                UploadMessage uploadMessage = new UploadMessage();
                uploadMessage.payload = bean;
                uploadMessage.listener = listener;
                uploadMessage.extra = requestCode;
                uploadHandler.obtainMessage(1, uploadMessage).sendToTarget();
            } else {
                UploadMessage uploadMessage = new UploadMessage();
                uploadMessage.payload = bean;
                uploadMessage.listener = listener;
                uploadMessage.extra = requestCode;
                uploadHandler.obtainMessage(2, uploadMessage).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure callback still receives a bean, built here with only the localized
            // upload_failed message, so listeners get a non-null result on this path too.
            UploadMessage uploadMessage = new UploadMessage();
            BaseBean bean = new BaseBean();
            bean.setMsg(ResourceUtils.getString(R.string.upload_failed));
            uploadMessage.payload = bean;
            uploadMessage.listener = listener;
            uploadMessage.extra = requestCode;
            uploadHandler.obtainMessage(2, uploadMessage).sendToTarget();
        }

        // Runs after both success and failure, so the files are treated as temporary copies. A
        // failed delete is ignored and never reaches the listener.
        try {
            for (File file : files) {
                if (file.exists()) {
                    // 删除本地文件
                    AppLogger.logInfoTagged("deleteFile", file.getAbsolutePath());
                    file.delete();
                }
            }
        } catch (Exception e) {
            // 删除失败
        }
    }

    /**
     * requestCode comes back to the listener as extra.
     */
    public static Runnable createUploadRunnable(File[] files, UploadUtils.OnUploadListener listener, int requestCode, int type) {
        // Posts to Photo/Upload_v2 and parses the reply as UploadPicBean; type is sent as the form
        // field type.
        return new UploadUtils.UploadRunnable("Photo/Upload_v2", files,
            UploadPicBean.class, buildDefaultParams(type), null, requestCode, listener);
    }

    /**
     * 头像上传
     */
    public static Runnable createAvatarUploadRunnable(File[] files, UploadUtils.OnUploadListener listener, int requestCode) {
        // Same flow against Photo/UploadAvatar with UploadAvatarBean, always sending type 0.
        return new UploadUtils.UploadRunnable("Photo/UploadAvatar", files,
            UploadAvatarBean.class, buildDefaultParams(0), null, requestCode, listener);
    }

    /**
     * Default form fields: extension is fixed to png, ua comes from AngApplication.ua (set only
     * after the application's init has run), and type is sent as a decimal string, e.g. type 2
     * gives the pair type=2.
     */
    private static ArrayList<BasicNameValuePair> buildDefaultParams(int type) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        BasicNameValuePair extensionParam = new BasicNameValuePair("extension", "png");
        BasicNameValuePair uaParam = new BasicNameValuePair("ua", AngApplication.ua);
        BasicNameValuePair typeParam = new BasicNameValuePair("type", "" + type);

        params.add(extensionParam);
        params.add(uaParam);
        params.add(typeParam);
        return params;
    }

    /**
     * Flattens the pairs into an array of alternating names and values, clears the list and
     * rebuilds it from that array. With 3 pairs the array has 6 slots: i runs 0, 1, 2 and reads
     * slots (0,1), (2,3), (4,5), then i=3 breaks because 7 > 6. The same three pairs therefore
     * come back in the same order.
     */
    private static ArrayList<BasicNameValuePair> prepareParams(ArrayList<BasicNameValuePair> params, String token) {

        // 将参数展开为名值数组后重新构建列表
        String[] namesAndValues = new String[params.size() * 2];
        for (int i = 0; i < params.size(); i++) {
            namesAndValues[i * 2] = params.get(i).getName();
            namesAndValues[i * 2 + 1] = params.get(i).getValue();
        }
        params.clear();
        for (int i = 0; i < namesAndValues.length; i++) {
            if (i * 2 + 1 > namesAndValues.length)
                break;
            params.add(new BasicNameValuePair(namesAndValues[i * 2], namesAndValues[i * 2 + 1]));
        }

        // 注入user token
        if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
            params.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
        }
        return params;
    }

    /**
     * Created when the class is first initialized, using the looper of that thread, so listener
     * callbacks run there. Each case unwraps the UploadMessage and passes on its payload only when
     * it has the expected type; otherwise it passes null.
     */
    private static Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 is success, 2 is failure (a server status or an exception), 3 means there were no
            // files to upload.
            switch (msg.what) {
                case 1: {
                    UploadUtils.UploadMessage uploadMessage = (UploadUtils.UploadMessage) msg.obj;
                    BaseBean result = null;
                    if (uploadMessage.payload != null && uploadMessage.payload instanceof BaseBean) {
                        result = (BaseBean) uploadMessage.payload;
                    }
                    if (uploadMessage.listener != null) {
                        uploadMessage.listener.uploadSuccessful(result, uploadMessage.extra);
                    }
                }
                    break;
                case 2: {
                    UploadUtils.UploadMessage uploadMessage = (UploadUtils.UploadMessage) msg.obj;
                    BaseBean result = null;
                    if (uploadMessage.payload != null && uploadMessage.payload instanceof BaseBean) {
                        result = (BaseBean) uploadMessage.payload;
                    }
                    if (uploadMessage.listener != null) {
                        uploadMessage.listener.uploadFailure(result, uploadMessage.extra);
                    }
                }
                    break;
                case 3: {
                    UploadUtils.UploadMessage uploadMessage = (UploadUtils.UploadMessage) msg.obj;
                    String result = null;
                    if (uploadMessage.payload != null && uploadMessage.payload instanceof String) {
                        result = (String) uploadMessage.payload;
                    }
                    if (uploadMessage.listener != null) {
                        uploadMessage.listener.uploadFileNotExist(result, uploadMessage.extra);
                    }
                }
                    break;

            }
        }
    };

    /**
     * 图片上传回调
     */
    public static interface OnUploadListener {

        /**
         * 上传成功回调
         */
        void uploadSuccessful(BaseBean result, Object extra);

        /**
         * Called for a non-success server status and for any exception during the request. On both
         * paths upload supplies a non-null bean.
         */
        void uploadFailure(BaseBean result, Object extra);

        /**
         * Called only when the file array is null or empty; result is the fixed message string
         * that upload sets.
         */
        void uploadFileNotExist(String result, Object extra);
    }

}

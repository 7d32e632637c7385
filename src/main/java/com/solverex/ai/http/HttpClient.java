/*
 * Every call goes through open(), which sets timeouts, turns caching off and adds the current
 * cookie string. GET adds the form-encoded params to the URL; POST and uploads write a body.
 * read() then returns the body as text and merges any Set-Cookie headers into the stored string.
 * cookies is the only mutable state, and open, setCookies and keepCookies lock the instance, so
 * one client can serve several threads. The constructor loads the string saved by keepCookies, so
 * cookies carry over to a new client.
 */
package com.solverex.ai.http;

import android.text.TextUtils;

import com.solverex.ai.R;
import com.solverex.ai.app.AngApplication;
import com.solverex.ai.util.CustomMultipartEntity;
import com.solverex.ai.util.IoUtil;
import com.solverex.ai.util.PrefUtil;
import com.solverex.ai.util.SPKeys;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the app server over HttpURLConnection: GET with a query, POST with a form, multipart
 * uploads. Paths are API actions ("User/Tourists") resolved against the server address. Cookies
 * the server sets are kept (and stored under SPKeys.COOKIE_KEYS) and sent back with each call.
 */
public class HttpClient implements HTTPConstant {
    /**
     * Connect and read timeouts of 15 s and 30 s; a timeout surfaces as an IOException from the
     * calling method.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /** "name=value; name2=value2", as sent in the Cookie header. */
    private String cookies;

    public HttpClient() {
        cookies = PrefUtil.getString(SPKeys.COOKIE_KEYS, "");
    }

    /**
     * Reply of one call.
     */
    public static class Response {
        private final String content;

        Response(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * The server address string chosen by publish_environment ("formal" or "personal").
     */
    public static String getServerAddress() {
        String environment = AngApplication.getContext().getString(R.string.publish_environment);
        if ("formal".equals(environment)) {
            return AngApplication.getContext().getString(R.string.server_address_formal);
        } else if ("personal".equals(environment)) {
            return AngApplication.getContext().getString(R.string.server_address_personal);
        }
        // Any other environment value gives "", so the URL is just the action, such as
        // "User/Tourists", and new URL throws MalformedURLException, which is an IOException.
        return "";
    }

    /**
     * Replaces the cookies sent with each call; null forgets them all.
     */
    public synchronized void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public Response get(String action, List<BasicNameValuePair> params) throws IOException {
        String query = encodeForm(params);
        // "?" is added only when there is a query: an empty or null list requests the bare action.
        HttpURLConnection conn = open(getServerAddress() + action + (query.length() > 0 ? "?" + query : ""));
        conn.setRequestMethod(METHOD_GET);
        return read(conn);
    }

    public Response post(String action, List<BasicNameValuePair> params) throws IOException {
        // The body is encoded to bytes first so that its exact length is known before the
        // connection opens.
        byte[] body = encodeForm(params).getBytes("UTF-8");
        HttpURLConnection conn = open(getServerAddress() + action);
        conn.setRequestMethod(METHOD_POST);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The fixed length sets Content-Length and lets HttpURLConnection stream the body without
        // buffering it.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream os = conn.getOutputStream();
        try {
            os.write(body);
        } finally {
            IoUtil.closeQuietly(os);
        }
        return read(conn);
    }

    /**
     * Posts the params and the files (each as part "file") as multipart/form-data.
     */
    public Response uploadFiles(String action, File[] files, List<BasicNameValuePair> params) throws IOException {
        // Params go in as UTF-8 text parts before the files, and a null value is sent as an empty
        // part.
        CustomMultipartEntity entity = new CustomMultipartEntity();
        ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        for (BasicNameValuePair param : params) {
            entity.addPart(param.getName(), new StringBody(param.getValue() == null ? "" : param.getValue(), text));
        }
        for (File file : files) {
            entity.addPart("file", new FileBody(file));
            // After the loop, fileName holds the name of the last file in the array.
            entity.fileName = file.getName();
        }
        HttpURLConnection conn = open(getServerAddress() + action);
        conn.setRequestMethod(METHOD_POST);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
        // An entity returns a negative length when it cannot compute one; then chunked mode is
        // used, where 0 picks the default chunk size.
        long length = entity.getContentLength();
        if (length >= 0) {
            conn.setFixedLengthStreamingMode(length);
        } else {
            conn.setChunkedStreamingMode(0);
        }
        OutputStream os = conn.getOutputStream();
        try {
            entity.writeTo(os);
        } finally {
            IoUtil.closeQuietly(os);
        }
        return read(conn);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        // The lock makes the latest string from setCookies or keepCookies visible to this thread;
        // an empty string sends no Cookie header.
        synchronized (this) {
            if (!TextUtils.isEmpty(cookies)) {
                conn.setRequestProperty("Cookie", cookies);
            }
        }
        return conn;
    }

    /**
     * Reads the body as UTF-8; an HTTP error status throws IOException.
     */
    private Response read(HttpURLConnection conn) throws IOException {
        InputStream is = null;
        try {
            is = conn.getInputStream();
            // Cookies are merged only after getInputStream() succeeds, so a reply with an error
            // status of 400 or more throws first and changes no cookies.
            keepCookies(conn.getHeaderFields().get("Set-Cookie"));
            return new Response(IoUtil.readString(is));
        } finally {
            IoUtil.closeQuietly(is);
            // Disconnecting after each call releases the connection even when reading the body
            // fails.
            conn.disconnect();
        }
    }

    private synchronized void keepCookies(List<String> setCookies) {
        if (setCookies == null || setCookies.isEmpty()) {
            return;
        }
        // The LinkedHashMap keeps the order: stored cookies first, new names appended, and a name
        // already stored keeps its place with the new value. Example: "a=1; b=2" with Set-Cookie
        // "b=3; Path=/" and "c=4" gives "a=1; b=3; c=4".
        Map<String, String> jar = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(cookies)) {
            // Splits on ";" and any following spaces; a piece without "=", or starting with "=",
            // is dropped because eq must be above 0.
            for (String pair : cookies.split(";\\s*")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    jar.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        for (String header : setCookies) {
            // Only the name=value before the first ";" is kept, so attributes such as Path or
            // Expires are dropped.
            String pair = header.split(";", 2)[0].trim();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                jar.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : jar.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        cookies = sb.toString();
        // Saved so that the next HttpClient constructor starts with these cookies.
        PrefUtil.putString(SPKeys.COOKIE_KEYS, cookies);
    }

    /**
     * Builds "n1=v1&n2=v2" in UTF-8; URLEncoder turns a space into "+", so ("name", "a b") gives
     * "name=a+b", and null params give "".
     */
    private static String encodeForm(List<BasicNameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (BasicNameValuePair param : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}

package com.synolor.townhealth.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends one request to the clinic backend off the main thread and hands the reply, parsed as a
 * JSONObject, to the callback on the main thread. Requests go out one at a time in the order they
 * are made, so a save is answered before the fetch that follows it. With params the request is a form-encoded POST
 * (UTF-8), without them a GET. A failed request, or a reply that is not a JSON object, gives an
 * empty JSONObject, so callers see every key as missing.
 * <p>
 * When the system property townhealth.server is set (for example http://127.0.0.1:8765), it
 * replaces the scheme and host of every request URL.
 */
public class JSONResponse {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "JSONResponse");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface onComplete {
        void onComplete(JSONObject json);
    }

    public JSONResponse(Context context, String url, onComplete callback) {
        this(context, url, null, callback);
    }

    public JSONResponse(Context context, String url, final String params, final onComplete callback) {
        final String target = serverUrl(url);
        final Handler handler = new Handler(Looper.getMainLooper());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = request(target, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(json);
                    }
                });
            }
        });
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("townhealth.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    private static JSONObject request(String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("ORM", "JSONResponse " + url + " failed: " + e);
            return new JSONObject();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

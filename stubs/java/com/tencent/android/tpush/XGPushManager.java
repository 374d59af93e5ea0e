/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry here serves.
 * There is no push service: registration answers on the main thread with this device's token, made
 * once and kept in the app's preferences, and a notification tap is an activity intent whose extra
 * "custom_content" carries the notification's custom content (a JSON text).
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;

public class XGPushManager {
    private static Context context;

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("XGPush", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
            sp.edit().putString("token", token).commit();
        }
        final String finalToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(finalToken, 0);
            }
        });
    }

    public static void setContext(Context context) {
        XGPushManager.context = context.getApplicationContext();
    }

    /** The tapped notification that opened this activity, once, or null. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra("custom_content")) {
            return null;
        }
        String content = intent.getStringExtra("custom_content");
        intent.removeExtra("custom_content");
        return new XGPushClickedResult(content);
    }

    public static void onActivityStoped(Activity activity) {
        if (XGPushConfig.debug) {
            Log.i("XGPush", "stopped " + activity.getClass().getSimpleName());
        }
    }
}

/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry here serves.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
        Log.i("XGPush", "debug " + debug);
    }
}

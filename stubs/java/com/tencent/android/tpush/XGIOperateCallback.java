/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry here serves.
 * The result callback of a push registration.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

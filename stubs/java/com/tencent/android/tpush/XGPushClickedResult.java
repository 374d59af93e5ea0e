/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry here serves.
 * The notification a user tapped to open an activity.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    /** The notification's custom content, a JSON text. */
    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{customContent=" + customContent + "}";
    }
}

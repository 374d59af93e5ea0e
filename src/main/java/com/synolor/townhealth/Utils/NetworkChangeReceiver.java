/*
 * Reads the active network each time a broadcast arrives, shows a toast describing its state, and
 * calls the listener's refresh for mobile or Wi-Fi connections.
 */
package com.synolor.townhealth.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkChangeReceiver extends BroadcastReceiver {


    public networkChange listener;
    public interface networkChange{
        void refresh();
    }
    public NetworkChangeReceiver(networkChange listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, only a toast is shown and refresh is not called.
        if (info == null) {
            Toast.makeText(context, "當前無網絡，請檢查網絡連接", Toast.LENGTH_SHORT).show();
        } else {
            // This warning does not return, so an unavailable or failover network still reaches
            // the type checks and can trigger refresh.
            if (!info.isAvailable() || info.isFailover()) {
                Toast.makeText(context, "當前網絡不可用", Toast.LENGTH_SHORT).show();
            }
            // Only mobile and Wi-Fi call refresh; other types get neither toast nor refresh. The
            // listener must be non-null for these two cases.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                Toast.makeText(context, "當前使用流量數據連接", Toast.LENGTH_SHORT).show();
                listener.refresh();
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                Toast.makeText(context, "當前已連接WIFI", Toast.LENGTH_SHORT).show();
                listener.refresh();
            }
        }
    }
}

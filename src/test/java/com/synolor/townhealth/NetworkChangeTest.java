/*
 * Sends connectivity broadcasts to MainActivity and checks the toast shown and the cart badge. A
 * cart row is written straight into the app's SQLite table, so the badge changes only when
 * something reloads it. Losing the connection shows a warning and leaves the badge empty, while
 * gaining Wi-Fi shows another toast and the badge then reads 1.
 */
package com.synolor.townhealth;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synolor.townhealth.Helper.DBOpenHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A change of connection refreshes what MainActivity shows of the user. */
public class NetworkChangeTest extends AppTest {

    /**
     * The active network is set on the shadow ConnectivityManager before the broadcast, so a
     * receiver reading it sees the new state; null stands for no network.
     */
    private void connect(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    @Test
    public void aRestoredConnectionRefreshesTheBadgeAndNoConnectionOnlyWarns() {
        start();
        assertEquals("", badge());
        SQLiteDatabase db = new DBOpenHelper(context(), "TownHealth.db", null, 1).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("productId", 1);
        row.put("productName", "維他命C");
        row.put("productPrice", "98");
        row.put("productRegprice", "98");
        row.put("productImg", serverUrl + "/img/product1.png");
        row.put("count", 1);
        // userId 0 is the same user whose cart ShopTest reads with cart(0) after a plain start().
        row.put("userId", 0);
        db.insert("tb_cart", null, row);
        db.close();

        connect(null);
        assertEquals("當前無網絡，請檢查網絡連接", toast());
        assertEquals("", badge());

        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));
        assertEquals("當前已連接WIFI", toast());
        assertEquals("1", badge());
    }
}

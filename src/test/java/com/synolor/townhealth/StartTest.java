/*
 * Robolectric tests of the main activity's startup screen, bottom-tab and top-bar navigation, push
 * token upload, notification-tap routing and back-key handling. Most tests start the activity
 * against the test server and then read the view tree directly. Waits poll for work that finishes
 * later, such as image loading and server round trips.
 */
package com.synolor.townhealth;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.synolor.townhealth.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startShowsTopBarFourTabsAndHomePageWithBanner() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Topbar).getVisibility());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bnv_menu)).getMenu();
        assertEquals(4, menu.size());
        assertEquals("主頁", menu.getItem(0).getTitle().toString());
        assertEquals("聯絡我們", menu.getItem(3).getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.vp_content_bottom);
        assertEquals(0, pager.getCurrentItem());
        ImageView banner = activity.findViewById(R.id.homepage_Topad);
        assertEquals("https://clinic.example/promotion", banner.getTag());
        // The banner image loads after startup, so the test waits for a drawable instead of
        // asserting one at once.
        waitFor(() -> banner.getDrawable() != null);
        assertNotNull(findText(page(), "驗身報告"));
    }

    @Test
    public void tabsAndTopBarSwitchScreens() {
        start();
        ViewPager pager = activity.findViewById(R.id.vp_content_bottom);
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bnv_menu)).getMenu();
        tab(R.id.item_shopping);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(menu.getItem(2).isChecked());
        tab(R.id.item_contacts);
        assertEquals(3, pager.getCurrentItem());
        click(R.id.Topbar_myaccount);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(page().findViewById(R.id.btn_login));
        // The cart opens in a separate screen that hides the pager, so its tip view is found
        // through screen() rather than page().
        click(R.id.Topbar_shopcart);
        assertEquals(View.GONE, pager.getVisibility());
        waitFor(() -> screen().findViewById(R.id.cart_tips).getVisibility() == View.VISIBLE);
        // The logo brings back the pager, hides the overlay frame and resets both the page and the
        // checked tab to the first one.
        click(R.id.Topbar_logo);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayout).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(menu.getItem(0).isChecked());
    }

    @Test
    public void pushTokenIsSentAndANotificationTapOpensItsPage() throws Exception {
        // The extra mimics a tapped notification whose custom content names page index 2, so the
        // activity should open on the third page.
        Intent tap = new Intent(context(), MainActivity.class).putExtra("custom_content", "{\"viewPager\":\"2\"}");
        start(tap);
        String token = context().getSharedPreferences("XGPush", Context.MODE_PRIVATE).getString("token", "");
        // The token comes from the same "XGPush" preferences the push stub writes, and it is
        // expected on the server under key "0" before login and under key "1" after it.
        waitFor(() -> serverState().getJSONObject("tokens").optString("0").equals(token));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_content_bottom)).getCurrentItem());

        login("91234567", "secret1");
        waitFor(() -> serverState().getJSONObject("tokens").optString("1").equals(token));
    }

    @Test
    public void homeButtonsWorkWithoutTheHomeReply() {
        // Port 1 on localhost refuses connections, so the home request fails. The property is
        // restored once setup is done so later requests reach the test server.
        System.setProperty("townhealth.server", "http://127.0.0.1:1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        System.setProperty("townhealth.server", serverUrl);
        // The click is retried inside the wait, since the button may only respond once the failed
        // request has been handled.
        waitFor(() -> {
            click(R.id.about_usButton);
            return activity.findViewById(R.id.frameLayout).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void backKeyClosesTheScreenThenExitsOnASecondPress() {
        start();
        click(R.id.about_usButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout).getVisibility());
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vp_content_bottom).getVisibility());

        back();
        assertEquals("再按一次退出", toast());
        assertFalse(activity.isFinishing());
        // After 600 ms the first press no longer counts, so the next press only starts a new exit
        // window and the one after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        back();
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}

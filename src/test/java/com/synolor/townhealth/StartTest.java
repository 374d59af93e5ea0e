package com.synolor.townhealth;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        waitFor(() -> banner.getDrawable() != null);
        assertNotNull(findText(page(), "驗身報告"));
    }
}

/*
 * Opens each content page from a home-screen button or a bottom tab and checks the server's text
 * reaches the screen. pageText waits until a given TextView is non-empty, because the text only
 * arrives after a reply. The about page is also checked for its doctor list and the HTML loaded
 * into its WebView, and the health-info page for one image scaled to the screen width with its
 * aspect ratio kept.
 */
package com.synolor.townhealth;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.synolor.townhealth.Utils.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content pages. */
public class ContentTest extends AppTest {

    /**
     * The view is found once before the wait, so the page must not be rebuilt while waiting.
     */
    private String pageText(View page, int textId) {
        TextView text = page.findViewById(textId);
        waitFor(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    @Test
    public void aboutUsShowsTheClinicAndItsDoctors() {
        start();
        click(R.id.about_usButton);
        View about = screen();
        RecyclerView doctors = about.findViewById(R.id.rv_aboutus);
        waitFor(() -> doctors.getAdapter() != null);
        settle();
        // Exactly two doctor rows are expected, each showing its labelled fields one per line.
        assertEquals(2, doctors.getAdapter().getItemCount());
        String shown = texts(doctors);
        assertTrue(shown, shown.contains("張醫生\nDr. Cheung\n地址: 九龍彌敦道1號\n服務: 家庭醫學\n科室: 內科\n資歷: MBBS (HK)\n電話: 2345 6789"));
        WebView profile = about.findViewById(R.id.tv_company_profile);
        // The profile arrives through loadDataWithBaseURL, and its HTML must carry an 18px font
        // size.
        waitFor(() -> shadowOf(profile).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(profile).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("康健醫療中心提供全面身體檢查及專科服務"));
        assertTrue(html, html.contains("font-size:18px"));
    }

    @Test
    public void healthInfoShowsItsPage() {
        start();
        click(R.id.health_infoButton);
        assertTrue(pageText(screen(), R.id.tv_health_info).contains("天氣轉涼，注意保暖，多喝溫水。"));
        // The page's picture is the stand-in's 64x48 image, scaled to the screen width less 24.
        Spanned text = (Spanned) ((TextView) screen().findViewById(R.id.tv_health_info)).getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        Bitmap picture = ((BitmapDrawable) images[0].getDrawable()).getBitmap();
        assertEquals("64x48", picture.getWidth() + "x" + picture.getHeight());
        int width = Utils.getScreenWidth(activity) - 24;
        // The height keeps the 64:48 ratio: for a width of 1056 the bounds run from 0,0 to
        // 1056,792.
        assertEquals(new Rect(0, 0, width, 48 * width / 64), images[0].getDrawable().getBounds());
    }

    @Test
    public void promotionsShowTheirPage() {
        start();
        click(R.id.promotionButton);
        assertTrue(pageText(screen(), R.id.tv_health_info).contains("全面身體檢查套餐，十二月八五折。"));
    }

    @Test
    public void contactShowsItsPage() {
        start();
        tab(R.id.item_contacts);
        // Contacts is reached through the bottom tab, so its text is read from page() instead of
        // screen().
        assertTrue(pageText(page(), R.id.tv_health_info).contains("電話：2345 6789"));
    }
}

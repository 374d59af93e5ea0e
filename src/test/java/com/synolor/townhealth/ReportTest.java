/*
 * Opens the first report from the account screen and checks its five tabs, the HTML loaded into
 * its web views and the images that open in GalleryActivity. openReport waits until text from
 * several tabs is present, since the tabs fill in from separate replies. pages and images walk the
 * view tree recursively to collect web-view content and RecyclerImageView instances. Each image is
 * clicked and the intent it starts is fed to a real GalleryActivity to read its counter.
 */
package com.synolor.townhealth;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.synolor.townhealth.Activity.GalleryActivity;
import com.synolor.townhealth.Custom.RecyclerImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A report's five tabs and its images. */
public class ReportTest extends AppTest {

    /**
     * The wait asks for phrases from several tabs, so one tab filling in alone does not end it.
     */
    private View openReport() {
        View account = startLoggedIn();
        RecyclerView reports = account.findViewById(R.id.rv_myaccount_report);
        click(reports.getChildAt(0).findViewById(R.id.btn_report_report));
        View report = screen();
        waitFor(() -> texts(report).contains("綜合報告") && texts(report).contains("醫生報告")
                && texts(report).contains("Screening測試报告") && texts(report).contains("T-Score:-1.5")
                && texts(report).contains("健康問卷報告") && texts(report).contains("膽固醇偏高"));
        return report;
    }

    /** What each web view under root shows, one a line, read as a WebView reads what it is given. */
    private static String pages(View root) {
        StringBuilder out = new StringBuilder();
        // loadDataWithBaseURL content is taken as is; only loadData content is decoded as a URL.
        if (root instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) root);
            if (web.getLastLoadDataWithBaseURL() != null) {
                out.append(web.getLastLoadDataWithBaseURL().data);
            } else if (web.getLastLoadData() != null) {
                // A data payload is a URL: it ends at "#" and its escapes are decoded.
                out.append(Uri.decode(web.getLastLoadData().data.split("#", 2)[0]));
            }
            // Every web view ends with a line break, even one that has loaded nothing.
            out.append('\n');
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(pages(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Collects depth-first in child order, so the test clicks images in layout order.
     */
    private static void images(View view, List<RecyclerImageView> into) {
        if (view instanceof RecyclerImageView) {
            into.add((RecyclerImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                images(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void aReportShowsItsFiveTabs() {
        View report = openReport();
        // The report screen hides the app's top bar; the back test checks it comes back.
        assertEquals(View.GONE, activity.findViewById(R.id.Topbar).getVisibility());
        TabLayout tabs = report.findViewById(R.id.tl_report);
        assertEquals(5, tabs.getTabCount());
        assertEquals("驗血報告", tabs.getTabAt(0).getText().toString());
        String shown = texts(report);
        for (String part : new String[]{"全血細胞計數 CBC", "白血球", "化驗總結 Summary", "健康食品建議", "魚油",
                "Screening測試結果", "Height（cm）", "172 cm", "InBody", "CardioStik", "Caspro", "糖化終產物", "Visia",
                "新陳代謝", "健康問卷", "是否吸煙", "飲食", "眼底報告", "X光報告", "骨質疏鬆前期", "PET CT 報告", "醫生報告",
                "營養師報告", "柏氏抹片檢查報告"}) {
            assertTrue(part, shown.contains(part));
        }
        String pages = pages(report);
        // The HTML must style a heading with its colour and link the fundus report to its PDF.
        assertTrue(pages, pages.contains("color:#F57C00'>抗氧化水平說明"));
        assertTrue(pages, pages.contains("/img/fundus-report.pdf"));
    }

    @Test
    public void aReportWithoutVisiaShowsTheRestAndEveryRecommendation() {
        start();
        // Logs in as a second account and waits until its report list has a row before opening it.
        login("98765432", "secret2");
        waitFor(() -> screen() != null && screen().findViewById(R.id.rv_myaccount_report) != null
                && ((RecyclerView) screen().findViewById(R.id.rv_myaccount_report)).getChildCount() > 0);
        click(((RecyclerView) screen().findViewById(R.id.rv_myaccount_report)).getChildAt(0).findViewById(R.id.btn_report_report));
        View report = screen();
        // Waits for one tab's text, then settles so pending work finishes before the screen text
        // is read.
        waitFor(() -> texts(report).contains("Screening測試报告"));
        settle();
        String shown = texts(report);
        for (String part : new String[]{"Visia", "Spirometer", "骨質密度", "建議補充鈣質", "新陳代謝"}) {
            assertTrue(part, shown.contains(part));
        }
    }

    @Test
    public void backFromAReportShowsTheAccountWithItsTopBar() {
        openReport();
        back();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Topbar).getVisibility());
        // Coming back must show the account screen with its greeting.
        assertTrue(texts(screen()).contains("你好，陳大文"));
    }

    @Test
    public void aReportImageOpensFullScreenAndTheCasproImagesAsAGallery() {
        View report = openReport();
        ViewGroup tabs = report.findViewById(R.id.vp_report_content);
        List<RecyclerImageView> shown = new ArrayList<>();
        images(tabs, shown);
        // The InBody image of the screening tab opens alone; the two Caspro ones open together.
        int casproShown = 0;
        for (RecyclerImageView image : shown) {
            click(image);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            String current = intent.getStringExtra("current_img");
            String[] all = intent.getStringArrayExtra("imgURLs");
            assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
            // Building the gallery from the same intent checks the intent carries what
            // GalleryActivity needs.
            GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
            String counter = ((TextView) gallery.findViewById(R.id.img_num)).getText().toString();
            // The counter is the one-based position of current_img in imgURLs over their number:
            // the second of two reads 2/2.
            assertEquals((Arrays.asList(all).indexOf(current) + 1) + "/" + all.length, counter);
            if (current.endsWith("/img/inbody.png")) {
                assertEquals("1/1", counter);
            }
            if (current.contains("/img/caspro")) {
                assertEquals(2, all.length);
                casproShown++;
            }
        }
        assertEquals(2, casproShown);
    }
}

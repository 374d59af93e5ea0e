/*
 * Base for the app tests. Before each test it starts a Node server script on a free port, points
 * townhealth.server at it so that JSONResponse sends every request there, and resets Picasso's
 * single instance. The helpers drive MainActivity through Robolectric by clicking, typing and
 * pressing back, and each helper then idles the main looper so that posted work runs. Replies are
 * computed on JSONResponse's worker thread and posted back, so tests wait with waitFor. It
 * alternates idling the looper with real sleeps until a condition holds or 15 seconds pass.
 * serverState reads the server's records for assertions.
 */
package com.synolor.townhealth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.synolor.townhealth.Activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, against the clinic server stand-in (stubs/server) started on a
 * free port of this machine for each test and named by the townhealth.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Process server;
    protected String serverUrl;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // townhealth.basedir lets the build name the project root; otherwise the working directory
        // is used.
        String base = System.getProperty("townhealth.basedir", System.getProperty("user.dir"));
        // Port 0 asks for any free port; the script must print the chosen port on its first line.
        server = new ProcessBuilder("node", new File(base, "stubs/server/server.js").getPath(), "0")
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String line = out.readLine();
        // A missing or unexpected first line fails the test before any app code runs.
        if (line == null || !line.startsWith("listening on ")) {
            fail("server did not start: " + line);
        }
        serverUrl = "http://127.0.0.1:" + line.substring("listening on ".length()).trim();
        System.setProperty("townhealth.server", serverUrl);
        // Keeps reading the merged output so the server never blocks on a full pipe.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so it does not keep the JVM alive after the tests.
        drain.setDaemon(true);
        drain.start();
        // Picasso keeps one instance per process; each test has a new application to hand it.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // With the field cleared, Picasso.get() builds a new instance for this test's application.
        singleton.set(null, null);
        // Registers Picasso's content provider, through which Picasso.get() obtains its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.synolor.townhealth.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        // Cleared so that one test's server address, including a redirected one, cannot leak into
        // the next test.
        System.clearProperty("townhealth.server");
        if (server != null) {
            // Ends the Node process so its port is freed.
            server.destroy();
        }
    }

    /** Starts MainActivity as the launcher would and waits for the home page to load. */
    protected MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected MainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        View topad = activity.findViewById(R.id.homepage_Topad);
        // A non-null tag on the top ad is taken as the sign that the home page has loaded.
        waitFor(() -> topad.getTag() != null);
        return activity;
    }

    /** Lets the main thread run until the condition holds (requests answer on other threads). */
    protected void waitFor(Callable<Boolean> condition) {
        // Fifteen seconds in all. Each round idles 20 ms of looper time and sleeps 20 ms of real
        // time so the worker thread can finish.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            } catch (AssertionError | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets already-answered work reach the screen. */
    protected void settle() {
        // Ten rounds of 30 ms idling and 30 ms sleeping, roughly 300 ms of real time, for replies
        // already on their way.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void back() {
        // A full press sends both key down and key up so that the activity's back handling runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(View view) {
        view.performClick();
        // Runs whatever the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    protected void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The visible view under root whose text is exactly the given one, or null. */
    protected static TextView findText(View root, String text) {
        // isShown requires the view and all its parents to be visible, so hidden text never
        // matches.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the screen shown over the pager (frameLayout's newest child). */
    protected View screen() {
        // Screens over the pager are added to frameLayout, newest last. With no child the index is
        // -1 and getChildAt returns null, which is why callers check screen() for null.
        ViewGroup frame = activity.findViewById(R.id.frameLayout);
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    /** The view of the pager page now selected. */
    protected View page() {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.vp_content_bottom);
        // instantiateItem returns the fragment the adapter already holds for the current position,
        // or builds it; finishUpdate then commits any pending transaction so that its view exists.
        android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        return f.getView();
    }

    /** Every text under root, shown or not, one a line. */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            // Buttons and edit texts extend TextView, so their texts are collected too.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the dialog's whole window, so the message and the button texts are both included.
        // With no dialog the result is an empty string, so contains checks simply fail.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app may show either the support AlertDialog or the framework one; the positive
        // button is pressed the same way on both.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected JSONObject serverState() throws Exception {
        // The server answers /_state with its records as one JSON object.
        try (InputStream in = new URL(serverUrl + "/_state").openStream()) {
            // The \A delimiter makes next() return the whole stream as a single token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in from the account tab as a user would. */
    protected void login(String phone, String password) {
        // The top-bar account button brings up the account page, which page() then returns with
        // its login fields.
        click(R.id.Topbar_myaccount);
        View login = page();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        click(login.findViewById(R.id.btn_login));
    }

    /** Starts the app and logs in as the first seed user, waiting for the account lists. */
    protected View startLoggedIn() {
        start();
        login("91234567", "secret1");
        // Waits until the account screen is on top and its appointment list has an adapter; settle
        // then lets the remaining replies fill the lists.
        waitFor(() -> screen() != null && screen().findViewById(R.id.rv_myaccount_appoint) != null
                && ((RecyclerView) screen().findViewById(R.id.rv_myaccount_appoint)).getAdapter() != null);
        settle();
        return screen();
    }

    /** Taps a bottom-menu item. */
    protected void tab(int itemId) {
        // Looks the item up under the bottom menu, so the id resolves to the menu's own item view.
        click(((View) activity.findViewById(R.id.bnv_menu)).findViewById(itemId));
    }

    protected String badge() {
        return ((TextView) activity.findViewById(R.id.Topbar_shopcart_num)).getText().toString();
    }
}

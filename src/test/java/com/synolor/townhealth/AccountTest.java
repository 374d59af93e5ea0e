/*
 * Drives the account flows through the real MainActivity set up by AppTest. It checks both what
 * the screen shows and what the server has recorded, which serverState reads back. Each test
 * starts the app itself, either plain or logged in as the first seeded user. Network failure is
 * made by pointing townhealth.server at port 1 on the loopback. Results are awaited with waitFor
 * because replies are computed on JSONResponse's worker thread and reach the screen only when the
 * main looper runs.
 */
package com.synolor.townhealth;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Login, logout, the password reset and the account screens. */
public class AccountTest extends AppTest {

    /**
     * The same private preferences file that LoginFragment writes the logged-in user into.
     */
    private SharedPreferences prefs() {
        return context().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /**
     * A wrong password must leave user_id at its default of 0. The right one stores user id 1 and
     * shows the greeting on the account screen and the user's name in the top bar.
     */
    @Test
    public void loginOpensTheAccountAndAWrongPasswordIsRefused() {
        start();
        login("91234567", "wrong");
        // The toast text is the server's msg, which LoginFragment shows when rc is negative.
        waitFor(() -> "密碼不正確".equals(toast()));
        assertEquals(0, prefs().getInt("user_id", 0));

        login("91234567", "secret1");
        // Waits for the preference first, because the account screen is opened only after it has
        // been committed.
        waitFor(() -> prefs().getInt("user_id", 0) == 1);
        waitFor(() -> screen() != null && texts(screen()).contains("你好，陳大文"));
        assertEquals("陳大文", ((TextView) activity.findViewById(R.id.Topbar_username)).getText().toString());
        assertEquals("91234567", prefs().getString("user_login", ""));
    }

    @Test
    public void emptyLoginFieldsAreMarked() {
        start();
        login("", "");
        // Only the phone field is checked, since login stops at the first empty field.
        assertEquals("本項不能為空", ((EditText) page().findViewById(R.id.et_login_phone)).getError());
    }

    @Test
    public void logoutKeepsTheCartAsAGuests() {
        startLoggedIn();
        tab(R.id.item_shopping);
        View shop = page();
        waitFor(() -> ((RecyclerView) shop.findViewById(R.id.rv_shopping)).getChildCount() > 1);
        click(((RecyclerView) shop.findViewById(R.id.rv_shopping)).getChildAt(1).findViewById(R.id.shopping_item_addtocart));
        assertEquals("1", badge());

        tab(R.id.item_myaccount);
        click(page().findViewById(R.id.tv_LoginOut));
        // Logout asks for confirmation; confirmDialog presses the positive button of the newest
        // dialog.
        confirmDialog();
        assertEquals(0, prefs().getInt("user_id", 0));
        // The badge still reads 1, so logging out does not empty the cart the user filled.
        assertEquals("1", badge());
        assertEquals(View.GONE, activity.findViewById(R.id.Topbar_username).getVisibility());
        assertNotNull(screen().findViewById(R.id.btn_login));
        // Selecting the account tab again must still give the login form, not the previous user's
        // account page.
        tab(R.id.item_myaccount);
        assertNotNull(page().findViewById(R.id.btn_login));
    }

    /** Asks for a password-reset code from the login page's link. */
    private void requestCode(String phone) {
        // With nobody logged in, the account page is the login form that holds the
        // forgotten-password link.
        click(R.id.Topbar_myaccount);
        click(page().findViewById(R.id.tv_forget_psw));
        type(screen(), R.id.et_register_phonenum, phone);
        click(screen().findViewById(R.id.btn_resetPsw));
    }

    @Test
    public void forgottenPasswordGetsACodeThenSetsTheNewPassword() throws Exception {
        start();
        requestCode("91234567");
        waitFor(() -> screen().findViewById(R.id.et_sms_num) != null);
        // The code the server issued for this number, read from its records rather than from
        // anything on screen.
        String code = serverState().getJSONObject("smsCodes").getString("91234567");

        View confirm = screen();
        // First types a code that is sure to differ from the real one: 000000, or 111111 when the
        // real code is 000000.
        type(confirm, R.id.et_sms_num, "000000".equals(code) ? "111111" : "000000");
        type(confirm, R.id.et_new_pw, "newpass");
        type(confirm, R.id.et_new_pw_confirm, "newpass");
        click(confirm.findViewById(R.id.btn_submit_sms));
        waitFor(() -> dialogText().contains("修改失敗，認證碼錯誤"));
        // Points requests at port 1, where nothing is expected to listen, so the reply is empty
        // and the dialog must show a plain failure without the wrong-code wording.
        System.setProperty("townhealth.server", "http://127.0.0.1:1");
        click(confirm.findViewById(R.id.btn_submit_sms));
        waitFor(() -> dialogText().contains("修改失敗") && !dialogText().contains("認證碼"));
        // Restores the real server before retrying with the correct code.
        System.setProperty("townhealth.server", serverUrl);

        type(confirm, R.id.et_sms_num, code);
        click(confirm.findViewById(R.id.btn_submit_sms));
        // Success closes the screen shown over the pager, leaving the login page underneath.
        waitFor(() -> activity.findViewById(R.id.frameLayout).getVisibility() == View.GONE);
        assertNotNull(page().findViewById(R.id.btn_login));
        // The first seeded user on the server now holds the new password.
        assertEquals("newpass", serverState().getJSONArray("users").getJSONObject(0).getString("password"));
    }

    @Test
    public void forgottenPasswordNamesAnUnknownUser() {
        start();
        requestCode("90000000");
        waitFor(() -> dialogText().contains("獲取失敗，用戶不存在"));
    }

    @Test
    public void serverOutOfReachIsShownAsANetworkFailure() {
        start();
        // Set after start, so the home page still loads and only the code request fails.
        System.setProperty("townhealth.server", "http://127.0.0.1:1");
        requestCode("91234567");
        waitFor(() -> dialogText().contains("獲取失敗，請檢查網絡連接"));
    }

    @Test
    public void accountListsAppointmentsAndReports() {
        View account = startLoggedIn();
        RecyclerView appointments = account.findViewById(R.id.rv_myaccount_appoint);
        RecyclerView reports = account.findViewById(R.id.rv_myaccount_report);
        // The seed data gives this user two appointments and one report.
        assertEquals(2, appointments.getAdapter().getItemCount());
        assertEquals(1, reports.getAdapter().getItemCount());
        String shown = texts(account);
        // texts() puts each field on its own line in layout order, so these check both the content
        // and the order of fields inside one row.
        assertTrue(shown, shown.contains("2026-12-28 10:30\n確定\n需要空腹\n填寫問卷"));
        assertTrue(shown, shown.contains("2026-11-02 9:00\n5001\n全面身體檢查"));
        // The report header is visible because the report list is not empty.
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_report_head).getVisibility());
    }

    @Test
    public void editProfileSavesAndAnEmptyFieldIsMarked() throws Exception {
        View account = startLoggedIn();
        click(account.findViewById(R.id.tv_update_accountInfo));
        View edit = screen();
        EditText nameCn = edit.findViewById(R.id.et_basic_nameCn);
        waitFor(() -> nameCn.getText().toString().equals("陳大文"));
        assertEquals("91234567", ((EditText) edit.findViewById(R.id.et_basic_phonenum)).getText().toString());

        // An empty email is refused on the device with an error on the field, before any dialog or
        // request.
        type(edit, R.id.et_basic_email, "");
        click(edit.findViewById(R.id.btn_save_basicinfo));
        assertEquals("資料不能為空", ((EditText) edit.findViewById(R.id.et_basic_email)).getError());

        // A non-empty value passes the check on the device; after confirming, the server refuses
        // it and the stored email keeps its seed value.
        type(edit, R.id.et_basic_email, "siuman");
        click(edit.findViewById(R.id.btn_save_basicinfo));
        confirmDialog();
        waitFor(() -> "資料修改失敗!".equals(toast()));
        assertEquals("taiman@example.com", serverState().getJSONArray("users").getJSONObject(0).getString("email"));

        type(edit, R.id.et_basic_email, "siuman@example.com");
        // Set directly, as type() does, since the field is already in hand.
        nameCn.setText("陳小文");
        click(edit.findViewById(R.id.btn_save_basicinfo));
        confirmDialog();
        waitFor(() -> "資料修改成功!".equals(toast()));
        JSONObject user = serverState().getJSONArray("users").getJSONObject(0);
        assertEquals("陳小文", user.getString("name_zh"));
        assertEquals("siuman@example.com", user.getString("email"));
    }

    @Test
    public void changePasswordChecksTheConfirmationAndTheOldPassword() throws Exception {
        View account = startLoggedIn();
        click(account.findViewById(R.id.tv_update_accountInfo));
        View edit = screen();
        type(edit, R.id.et_old_psw, "secret1");
        type(edit, R.id.et_new_psw, "pw2");
        // New passwords that do not match show the inline error without any dialog or request.
        type(edit, R.id.et_new_psw_check, "pw3");
        click(edit.findViewById(R.id.btn_save_change_psw));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.Change_psw_error).getVisibility());

        type(edit, R.id.et_old_psw, "nope");
        // The two new fields now agree, so the request goes out and the server checks the old
        // password.
        type(edit, R.id.et_new_psw_check, "pw2");
        click(edit.findViewById(R.id.btn_save_change_psw));
        confirmDialog();
        waitFor(() -> "舊密碼不正確".equals(toast()));
        // A refused change keeps the typed old password in its field.
        assertEquals("nope", ((EditText) edit.findViewById(R.id.et_old_psw)).getText().toString());

        type(edit, R.id.et_old_psw, "secret1");
        click(edit.findViewById(R.id.btn_save_change_psw));
        confirmDialog();
        waitFor(() -> "密碼修改成功".equals(toast()));
        // A successful change clears the old-password field.
        assertEquals("", ((EditText) edit.findViewById(R.id.et_old_psw)).getText().toString());
        assertEquals("pw2", serverState().getJSONArray("users").getJSONObject(0).getString("password"));
    }
}

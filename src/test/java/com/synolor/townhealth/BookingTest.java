/*
 * Drives the booking screen and the questionnaire through the UI helpers inherited from AppTest,
 * then checks both what the screen shows and what the server recorded, read back through
 * serverState(). A booking is made by picking a date in the DatePickerDialog and typing hour and
 * minute, and a cancellation goes through an appointment row's button and a confirm dialog.
 * postBooking writes straight to the server's bookings endpoint, so a test can change server data
 * behind the app's back. appointmentsWhenCounted waits for the appointment list to reach a given
 * size before any row is touched. The questionnaire tests open the first appointment's form and
 * address its rows by child index.
 */
package com.synolor.townhealth;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Bookings and the health questionnaire. */
public class BookingTest extends AppTest {

    /**
     * Scans the server's bookings array for the entry whose bookingid matches and returns null
     * when none does; the cancel test relies on that null to prove a deletion.
     */
    private JSONObject booking(int id) throws Exception {
        JSONArray bookings = serverState().getJSONArray("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            if (bookings.getJSONObject(i).getInt("bookingid") == id) {
                return bookings.getJSONObject(i);
            }
        }
        return null;
    }

    private View openBooking() {
        click(startLoggedIn().findViewById(R.id.tv_booking_test));
        View booking = screen();
        // The adapter is set only once the appointments have loaded, so waiting on it means the
        // screen is ready for input.
        waitFor(() -> ((RecyclerView) booking.findViewById(R.id.rv_myaccount_appoint)).getAdapter() != null);
        return booking;
    }

    @Test
    public void bookAnAppointmentAndRefuseAnHourOutsideOpeningTimes() throws Exception {
        View booking = openBooking();
        // Three days ahead keeps the date in the future; a Sunday is pushed to Monday because
        // aSundayCannotBeBooked shows the picker refuses Sundays.
        LocalDate day = LocalDate.now().plusDays(3);
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        click(booking.findViewById(R.id.et_booking_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based and LocalDate months are one-based, so 5 March is
        // passed as month 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The field carries no zero padding: 5 March 2027 is expected as 2027-3-5, not 2027-03-05.
        String date = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
        assertEquals(date, ((EditText) booking.findViewById(R.id.et_booking_date)).getText().toString());

        // 19:30 is refused with a toast and the hour field is emptied, which is why only the hour
        // is typed again below while the minute stays 30.
        type(booking, R.id.et_booking_time_hour, "19");
        type(booking, R.id.et_booking_time_minute, "30");
        click(booking.findViewById(R.id.btn_booking_online));
        assertEquals("預約資料不正確", toast());
        assertEquals("", ((EditText) booking.findViewById(R.id.et_booking_time_hour)).getText().toString());

        type(booking, R.id.et_booking_time_hour, "10");
        // The note mixes spaces, an ampersand and a plus sign, which carry meaning in a
        // form-encoded body; the assertions below require them to reach the server unchanged.
        type(booking, R.id.et_booking_otherinfo, "請安排早上 & 空腹+驗血");
        click(booking.findViewById(R.id.btn_booking_online));
        confirmDialog();
        waitFor(() -> "預約成功，請等待確定".equals(toast()));
        // The test expects the new booking to receive id 203.
        JSONObject made = booking(203);
        assertEquals("等待確定", made.getString("status"));
        assertEquals(date + " 10:30", made.getString("date"));
        assertEquals("請安排早上 & 空腹+驗血", made.getString("otherinfo"));
        // The appointment list shows each entry as date and time, a line break, then the status.
        waitFor(() -> texts(screen()).contains(date + " 10:30\n等待確定"));
    }

    @Test
    public void aSundayCannotBeBooked() {
        View booking = openBooking();
        LocalDate sunday = LocalDate.now().plusDays(1);
        // Starting from tomorrow means a run on a Sunday still picks a future Sunday, at most
        // seven days ahead.
        while (sunday.getDayOfWeek() != DayOfWeek.SUNDAY) {
            sunday = sunday.plusDays(1);
        }
        click(booking.findViewById(R.id.et_booking_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(sunday.getYear(), sunday.getMonthValue() - 1, sunday.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("不能預約周末", toast());
        // A refused date leaves the field empty instead of keeping the Sunday.
        assertEquals("", ((EditText) booking.findViewById(R.id.et_booking_date)).getText().toString());
    }

    /**
     * setDoOutput makes HttpURLConnection send a POST once the output stream is used; the body
     * goes out as UTF-8 with no content type set, and the test fails unless the reply is 200.
     */
    private void postBooking(String body) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(serverUrl + "/app/app-bookings/").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
    }

    /**
     * The RecyclerView is looked up afresh on each poll because the screen may be rebuilt after a
     * reload; settle lets the rows lay out before callers use getChildAt.
     */
    private RecyclerView appointmentsWhenCounted(int count) {
        waitFor(() -> ((RecyclerView) screen().findViewById(R.id.rv_myaccount_appoint)).getAdapter() != null
                && ((RecyclerView) screen().findViewById(R.id.rv_myaccount_appoint)).getAdapter().getItemCount() == count);
        settle();
        return screen().findViewById(R.id.rv_myaccount_appoint);
    }

    @Test
    public void cancelAPendingBookingAndShowTheServersRefusal() throws Exception {
        // These two posts create bookings 203 and 204, which join the account's other appointments
        // to make the four rows waited for below.
        postBooking("action=book&userid=1&bookingdate=2027-1-4&bookinghour=9&bookingmin=0&otherinfo=");
        postBooking("action=book&userid=1&bookingdate=2027-1-5&bookinghour=9&bookingmin=0&otherinfo=");
        assertEquals("等待確定", booking(203).getString("status"));
        startLoggedIn();
        RecyclerView appointments = appointmentsWhenCounted(4);
        // Booking 204 is gone on the server before the user cancels it here.
        postBooking("action=cancel&userid=1&bookingid=204");
        // Row 2 is booking 204, already cancelled on the server, so the app's cancel is refused
        // with a toast and the list reloads to three rows.
        click(appointments.getChildAt(2).findViewById(R.id.btn_appointment));
        confirmDialog();
        waitFor(() -> "找不到預約".equals(toast()));

        appointments = appointmentsWhenCounted(3);
        // Row 1 is now booking 203, still pending; cancelling it removes it from the server, so
        // booking(203) returns null and two rows remain.
        assertEquals("等待確定", ((TextView) appointments.getChildAt(1).findViewById(R.id.tv_appointment_status)).getText().toString());
        click(appointments.getChildAt(1).findViewById(R.id.btn_appointment));
        confirmDialog();
        waitFor(() -> "預約已取消".equals(toast()));
        assertEquals(null, booking(203));
        appointmentsWhenCounted(2);
    }

    /**
     * Returns null while the list has no children, so callers can wait for the form; each reload
     * yields a new View, which is how a test tells a reloaded form from the old one.
     */
    private View questionnaire() {
        RecyclerView list = screen().findViewById(R.id.rv_ques_content);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    @Test
    public void fillInSaveAndReloadTheQuestionnaireEachFamilyQuestionWithItsOwnTicks() throws Exception {
        View account = startLoggedIn();
        RecyclerView appointments = account.findViewById(R.id.rv_myaccount_appoint);
        click(appointments.getChildAt(0).findViewById(R.id.btn_appointment));
        waitFor(() -> questionnaire() != null);
        View form = questionnaire();
        ViewGroup family = form.findViewById(R.id.layout_family_history);
        // Children 1 and 8 are boxes in different questions: the saved answers show child 1 lands
        // in fh1, child 8 in fh2, and fh3 stays empty.
        click(family.getChildAt(1));
        click(family.getChildAt(8));
        ViewGroup history = form.findViewById(R.id.layout_personal_history);
        ((EditText) history.getChildAt(1)).setText("降血壓藥");
        click(form.findViewById(R.id.btn_save_family_history));
        confirmDialog();
        waitFor(() -> "儲存成功".equals(toast()));

        // Answers are stored on the server under the string key 101.
        JSONObject saved = serverState().getJSONObject("answers").getJSONObject("101");
        assertEquals("[\"高血壓\"]", saved.getJSONArray("fh1").toString());
        assertEquals("[\"糖尿病\"]", saved.getJSONArray("fh2").toString());
        assertEquals(0, saved.getJSONArray("fh3").length());
        assertEquals("降血壓藥", saved.getString("ph1"));

        // Saving reloads the form; a View other than form shows the reload has happened.
        waitFor(() -> questionnaire() != null && questionnaire() != form);
        ViewGroup reloaded = questionnaire().findViewById(R.id.layout_family_history);
        assertTrue(((CheckBox) reloaded.getChildAt(1)).isChecked());
        // Children 2 and 7 sit beside the ticked boxes and must stay unticked, so each tick is
        // restored only to its own question.
        assertFalse(((CheckBox) reloaded.getChildAt(2)).isChecked());
        assertFalse(((CheckBox) reloaded.getChildAt(7)).isChecked());
        assertTrue(((CheckBox) reloaded.getChildAt(8)).isChecked());
        ViewGroup history2 = questionnaire().findViewById(R.id.layout_personal_history);
        assertEquals("降血壓藥", ((EditText) history2.getChildAt(1)).getText().toString());
        assertNotNull(history2);

        // Saving the reloaded form must again lead to a fresh form.
        View second = questionnaire();
        click(second.findViewById(R.id.btn_save_family_history));
        confirmDialog();
        waitFor(() -> questionnaire() != null && questionnaire() != second);
    }

    @Test
    public void anEmptyDateOpensAtTodayALongChoiceListShowsAllAndAReturnShowsEachQuestionOnce() {
        View account = startLoggedIn();
        click(((RecyclerView) account.findViewById(R.id.rv_myaccount_appoint)).getChildAt(0).findViewById(R.id.btn_appointment));
        waitFor(() -> questionnaire() != null);
        ViewGroup info = questionnaire().findViewById(R.id.layout_personal_info);
        // Child 11 of the personal-info layout opens a date picker; with no date entered it must
        // open on the current year and month.
        View lastCheck = info.getChildAt(11);
        LocalDate today = LocalDate.now();
        click(lastCheck);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // getMonth is zero-based, hence the plus one.
        assertEquals(today.getYear() + "-" + today.getMonthValue(), picker.getDatePicker().getYear() + "-" + (picker.getDatePicker().getMonth() + 1));
        picker.dismiss();

        ViewGroup history = questionnaire().findViewById(R.id.layout_personal_history);
        click(history.getChildAt(7));
        // Child 7 of personal history opens a choice dialog whose list must hold all 18 items.
        assertEquals(18, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        // Leaving through the cart button and coming back rebuilds the form; an unchanged
        // family-history row count shows no question is added twice.
        int rows = ((ViewGroup) questionnaire().findViewById(R.id.layout_family_history)).getChildCount();
        click(R.id.Topbar_shopcart);
        back();
        waitFor(() -> questionnaire() != null);
        assertEquals(rows, ((ViewGroup) questionnaire().findViewById(R.id.layout_family_history)).getChildCount());
    }
}

package com.synolor.townhealth;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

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
        waitFor(() -> ((RecyclerView) booking.findViewById(R.id.rv_myaccount_appoint)).getAdapter() != null);
        return booking;
    }

    @Test
    public void bookAnAppointmentAndRefuseAnHourOutsideOpeningTimes() throws Exception {
        View booking = openBooking();
        LocalDate day = LocalDate.now().plusDays(3);
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        click(booking.findViewById(R.id.et_booking_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        String date = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
        assertEquals(date, ((EditText) booking.findViewById(R.id.et_booking_date)).getText().toString());

        type(booking, R.id.et_booking_time_hour, "19");
        type(booking, R.id.et_booking_time_minute, "30");
        click(booking.findViewById(R.id.btn_booking_online));
        assertEquals("預約資料不正確", toast());
        assertEquals("", ((EditText) booking.findViewById(R.id.et_booking_time_hour)).getText().toString());

        type(booking, R.id.et_booking_time_hour, "10");
        type(booking, R.id.et_booking_otherinfo, "請安排早上");
        click(booking.findViewById(R.id.btn_booking_online));
        confirmDialog();
        waitFor(() -> "預約成功，請等待確定".equals(toast()));
        JSONObject made = booking(203);
        assertEquals("等待確定", made.getString("status"));
        assertEquals(date + " 10:30", made.getString("date"));
        assertEquals("請安排早上", made.getString("otherinfo"));
        waitFor(() -> texts(screen()).contains(date + " 10:30\n等待確定"));
    }

    @Test
    public void aSundayCannotBeBooked() {
        View booking = openBooking();
        LocalDate sunday = LocalDate.now().plusDays(1);
        while (sunday.getDayOfWeek() != DayOfWeek.SUNDAY) {
            sunday = sunday.plusDays(1);
        }
        click(booking.findViewById(R.id.et_booking_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(sunday.getYear(), sunday.getMonthValue() - 1, sunday.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("不能預約周末", toast());
        assertEquals("", ((EditText) booking.findViewById(R.id.et_booking_date)).getText().toString());
    }

    @Test
    public void cancelAPendingBooking() throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(serverUrl + "/app/app-bookings/").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("action=book&userid=1&bookingdate=2027-1-4&bookinghour=9&bookingmin=0&otherinfo=".getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
        assertEquals("等待確定", booking(203).getString("status"));
        View account = startLoggedIn();
        RecyclerView appointments = account.findViewById(R.id.rv_myaccount_appoint);
        assertEquals(3, appointments.getAdapter().getItemCount());
        click(appointments.getChildAt(1).findViewById(R.id.btn_appointment));
        confirmDialog();
        assertEquals("預約已取消", toast());
        waitFor(() -> booking(203) == null);
        waitFor(() -> ((RecyclerView) screen().findViewById(R.id.rv_myaccount_appoint)).getAdapter() != null
                && ((RecyclerView) screen().findViewById(R.id.rv_myaccount_appoint)).getAdapter().getItemCount() == 2);
    }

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
        click(family.getChildAt(1));
        click(family.getChildAt(8));
        ViewGroup history = form.findViewById(R.id.layout_personal_history);
        ((EditText) history.getChildAt(1)).setText("降血壓藥");
        click(form.findViewById(R.id.btn_save_family_history));
        confirmDialog();
        waitFor(() -> "儲存成功".equals(toast()));

        JSONObject saved = serverState().getJSONObject("answers").getJSONObject("101");
        assertEquals("[\"高血壓\"]", saved.getJSONArray("fh1").toString());
        assertEquals("[\"糖尿病\"]", saved.getJSONArray("fh2").toString());
        assertEquals(0, saved.getJSONArray("fh3").length());
        assertEquals("降血壓藥", saved.getString("ph1"));

        waitFor(() -> questionnaire() != null && questionnaire() != form);
        ViewGroup reloaded = questionnaire().findViewById(R.id.layout_family_history);
        assertTrue(((CheckBox) reloaded.getChildAt(1)).isChecked());
        assertFalse(((CheckBox) reloaded.getChildAt(2)).isChecked());
        assertFalse(((CheckBox) reloaded.getChildAt(7)).isChecked());
        assertTrue(((CheckBox) reloaded.getChildAt(8)).isChecked());
        ViewGroup history2 = questionnaire().findViewById(R.id.layout_personal_history);
        assertEquals("降血壓藥", ((EditText) history2.getChildAt(1)).getText().toString());
        assertNotNull(history2);
    }
}

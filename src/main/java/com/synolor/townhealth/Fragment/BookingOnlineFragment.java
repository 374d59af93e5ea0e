/*
 * Shows the signed-in user's reservations and a form for booking a new visit. onAttach stores the
 * context. onCreateView binds the views, reads "user_id" from the "UserInfo" preferences, wires
 * the date picker and submit button, and requests the account endpoint to fill the reservation
 * list. Submitting validates the date, hour and minute, asks for confirmation and posts a "book"
 * action. It then shows the server's "msg" and asks the hosting activity, through
 * ToMyAccountListener, to refresh.
 */
package com.synolor.townhealth.Fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synolor.townhealth.Adapter.AppointmentAdapter;
import com.synolor.townhealth.Bean.AppointmentBean;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingOnlineFragment extends Fragment {
    /**
     * booking_date and et_date are bound to the same view: the picker writes through booking_date
     * and checkBooking reads through et_date.
     */
    private EditText booking_date, et_date, et_hour, et_minute, et_otherinfo;
    private RecyclerView recyclerView;
    private AppointmentAdapter adapter;
    private Button submit_booking;
    private Context mActivity;
    private SharedPreferences sp;
    private TextView not_found;
    private LinearLayout appointment_head;
    private ProgressBar progressBar;
    private SubmitBookingListener submitBookingListener;
    /**
     * Prefix for log messages from this fragment.
     */
    private final String packagename = "BookingOnlineFragment - ";
    private AppointmentBean appointmentBean;
    /**
     * Replaced by the "reservations" array of each account response.
     */
    public JSONArray appointment_JsonArray;
    private ArrayList<JSONObject> data_JsonArray;
    private String URL = "https://clinic.example/app/app-bookings/";
    /**
     * 0 when no "user_id" is stored.
     */
    private int userid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_online, null);
        booking_date = (EditText) view.findViewById(R.id.et_booking_date);
        submit_booking = (Button) view.findViewById(R.id.btn_booking_online);
        et_date = (EditText) view.findViewById(R.id.et_booking_date);
        et_hour = (EditText) view.findViewById(R.id.et_booking_time_hour);
        et_minute = (EditText) view.findViewById(R.id.et_booking_time_minute);
        et_otherinfo = (EditText) view.findViewById(R.id.et_booking_otherinfo);
        not_found = (TextView) view.findViewById(R.id.tv_not_found_info);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_myaccount_appoint);
        appointment_head = (LinearLayout) view.findViewById(R.id.ll_appointment_head);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Depends on mActivity from onAttach, which the fragment lifecycle runs before
        // onCreateView.
        sp = mActivity.getSharedPreferences("UserInfo", 0);
        userid = sp.getInt("user_id", 0);
        initView();
        initData();
        return view;
    }

    private void initData() {
        progressBar.setVisibility(View.VISIBLE);
        // Vertical scrolling is switched off, so the list never scrolls by itself.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        String account_url = "https://clinic.example/app/app-account/";
        // Posts "userid=<id>". The reply's "reservations" array fills the list.
        new JSONResponse(mActivity, account_url, "userid=" + userid, new JSONResponse.onComplete() {
            // Lives on the callback object, so each initData call starts from an empty list.
            final List<AppointmentBean> appointmentBeanList = new ArrayList<>();
            @Override
            public void onComplete(JSONObject json) {
                data_JsonArray = new ArrayList<>();
                appointment_JsonArray =  new JSONArray();
                try {
                    appointment_JsonArray = json.getJSONArray("reservations");
                    for (int i = 0; i < appointment_JsonArray.length(); i++) {
                        data_JsonArray.add(appointment_JsonArray.getJSONObject(i));
                    }
                    // Each reservation needs date, bookingid, status and otherinfo. If one lacks a
                    // key, the exception stops the loop, and the beans built before it are still
                    // shown.
                    for (int j = 0; j < data_JsonArray.size(); j++) {
                        appointmentBean = new AppointmentBean();
                        appointmentBean.date = data_JsonArray.get(j).get("date").toString();
                        appointmentBean.bookingid = data_JsonArray.get(j).get("bookingid").toString();
                        appointmentBean.status = data_JsonArray.get(j).get("status").toString();
                        appointmentBean.otherinfo = data_JsonArray.get(j).get("otherinfo").toString();
                        appointmentBeanList.add(appointmentBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("ORM", packagename + " get json error : " + e.toString());
                }
                // Runs after the catch, so a reply that fails to parse with no beans built shows
                // the not-found text and hides the list header.
                if (appointmentBeanList.size() == 0) {
                    not_found.setVisibility(View.VISIBLE);
                    appointment_head.setVisibility(View.GONE);
                } else {
                    not_found.setVisibility(View.GONE);
                    appointment_head.setVisibility(View.VISIBLE);
                }
                adapter = new AppointmentAdapter(mActivity, appointmentBeanList);
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        // TYPE_NULL keeps the keyboard from editing the field, so its text comes only from the
        // picker.
        booking_date.setInputType(InputType.TYPE_NULL);
        // In touch mode the first tap on an unfocused field only gives it focus, so the focus
        // listener opens the picker. Later taps while focused reach the click listener below.
        booking_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePickerDialog();
                }
            }
        });
        booking_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        submitBookingListener = new SubmitBookingListener();
        submit_booking.setOnClickListener(submitBookingListener);
    }

    private void showDatePickerDialog() {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog;
        // The dialog opens on today's date.
        datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // checks the day before the picked date; a Saturday there means the picked date is a Sunday
                GregorianCalendar date = new GregorianCalendar(year, monthOfYear, dayOfMonth - 1);
                // GregorianCalendar is lenient by default, so picking day 1 builds day 0, which
                // rolls over to the last day of the previous month.
                int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
                if (dayOfWeek == Calendar.SATURDAY) {
                    Toast.makeText(mActivity, "不能預約周末", Toast.LENGTH_SHORT).show();
                    booking_date.setText("");
                } else {
                    // monthOfYear is zero-based, so month index 2 is written as 3. Parts are not
                    // zero-padded, giving text such as year-3-5.
                    booking_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Days before now cannot be picked.
        datePicker.setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private class SubmitBookingListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            checkBooking();
        }
    }

    private void checkBooking() {
        final String date = et_date.getText().toString();
        final String hour = et_hour.getText().toString();
        final String minute = et_minute.getText().toString();
        final String otherinfo = et_otherinfo.getText().toString();

        // Only the first empty field gets an error, checked in the order date, hour, minute.
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(hour) || TextUtils.isEmpty(minute)) {
            if (TextUtils.isEmpty(date)) {
                et_date.setError("資料不能為空");
            } else if (TextUtils.isEmpty(hour)) {
                et_hour.setError("資料不能為空");
            } else if (TextUtils.isEmpty(minute)) {
                et_minute.setError("資料不能為空");
            }
        } else {
            // Hours 9 to 18 inclusive are accepted, so 18:59 passes. Hour 8 sets an error, shows a
            // toast and clears the hour field.
            if (Integer.parseInt(hour) < 9 || Integer.parseInt(hour) > 18) {
                et_hour.setError("預約資料不正確");
                Toast.makeText(mActivity, "預約資料不正確", Toast.LENGTH_SHORT).show();
                et_hour.setText("");
            } else if (Integer.parseInt(minute) < 0 || Integer.parseInt(minute) > 59) {
                et_minute.setError("預約資料不正確");
                Toast.makeText(mActivity, "預約資料不正確", Toast.LENGTH_SHORT).show();
                et_minute.setText("");
            } else {
                if (Integer.parseInt(hour) >= 9 && Integer.parseInt(hour) <= 18 && Integer.parseInt(minute) >= 0 && Integer.parseInt(minute) <= 59) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle("提示")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage("確定資料正確並且預約以上日子?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Date, hour and minute are sent exactly as typed. Only
                                    // otherinfo is URL-encoded by Uri.encode.
                                    String str = "action=book&userid=" + userid + "&bookingdate=" + date + "&bookinghour=" + hour + "&bookingmin=" + minute + "&otherinfo=" + Uri.encode(otherinfo);
                                    new JSONResponse(mActivity, URL, str, new JSONResponse.onComplete() {
                                        @Override
                                        public void onComplete(JSONObject json) {
                                            String msg = "";
                                            try {
                                                // msg stays "" when the key is missing, and the
                                                // toast is shown anyway.
                                                msg = json.getString("msg");
                                                // If the host activity does not implement
                                                // ToMyAccountListener, the cast throws. The catch
                                                // logs it and skips the refresh, but msg was already
                                                // read, so the toast still shows it.
                                                ToMyAccountListener tomyaccount = (ToMyAccountListener) mActivity;
                                                if (tomyaccount != null) {
                                                    tomyaccount.toMyAccountRefresh();
                                                }

                                            } catch (Exception e) {
                                                Log.e("ORM", "Booking online submit Error : " + e.toString());
                                            }
                                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as a plain Context; every dialog, toast and request in this fragment uses it.
        mActivity = context;
    }

    /**
     * Implemented by the hosting activity so it can refresh the account view after a booking
     * reply.
     */
    public interface ToMyAccountListener {
        void toMyAccountRefresh();
    }

}

/*
 * Shows the signed-in user's account screen: a greeting built from a stored name, three actions
 * handed to the host activity, and two non-scrolling lists filled by one network request. onAttach
 * stores the context, then onCreateView binds the views, initView wires the clicks and layout
 * managers, and initData posts the stored user_id. The response's "reservations" and "reports"
 * arrays are merged into one bean list for the appointment list, and beans that carry a package
 * value are also copied into the report list. Clicks cast the context straight to a listener
 * interface, so the host activity must implement the interfaces declared at the bottom.
 */
package com.synolor.townhealth.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolor.townhealth.Adapter.AppointmentAdapter;
import com.synolor.townhealth.Adapter.ReportAdapter;
import com.synolor.townhealth.Bean.AppointmentBean;
import com.synolor.townhealth.Custom.NoScrollRecyclerView;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountFragment extends Fragment {
    private Context mActivity ;
    private TextView loginout,welcomeUser,Bookingtest,update_accountInfo,notfound;
    private SharedPreferences sp;
    private String display_name;
    private NoScrollRecyclerView rv_myaccount_appoint,rv_myaccount_report;
    private LinearLayout appointment_head,report_head;
    private ProgressBar progressBar;
    /**
     * Read from the "UserInfo" preferences, with 0 when no user id has been stored, and sent to
     * the server as "userid=<id>".
     */
    private int user_id ;
    private AppointmentBean appointmentBean;
    private List<AppointmentBean> appointmentBeanList;
    private ReportAdapter reportAdapter;
    private AppointmentAdapter adapter;
    /**
     * Prefix added to log lines so errors can be traced to this fragment.
     */
    private final String packagename = "MyAccountFragment - ";
    private String url;
    String TownHealthDomain="https://clinic.example/";
    /**
     * Holds "reservations" first and is then reassigned to "reports", so after parsing its length
     * is the report count that decides whether report_head is shown.
     */
    public JSONArray appointment_JsonArray ;
    /**
     * Reservation and report objects in arrival order, reservations first.
     */
    private ArrayList<JSONObject> data_JsonArray;
    public MyAccountFragment() {
    }

    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myaccount, container, false);
        loginout = (TextView) view.findViewById(R.id.tv_LoginOut);
        welcomeUser = (TextView) view.findViewById(R.id.tv_welcomeUser);
        Bookingtest = (TextView) view.findViewById(R.id.tv_booking_test);
        update_accountInfo = (TextView) view.findViewById(R.id.tv_update_accountInfo);
        rv_myaccount_appoint = (NoScrollRecyclerView) view.findViewById(R.id.rv_myaccount_appoint);
        rv_myaccount_report = (NoScrollRecyclerView) view.findViewById(R.id.rv_myaccount_report);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_myaccount);
        appointment_head = (LinearLayout) view.findViewById(R.id.ll_appointment_head);
        report_head = (LinearLayout) view.findViewById(R.id.ll_report_head);
        notfound = (TextView) view.findViewById(R.id.tv_not_found_info);
        // initView must run first because it attaches the layout managers before the response
        // callback sets adapters; both steps use mActivity, which onAttach has already set.
        initView();
        initData();
        return view;
    }

    private void initData() {
        SharedPreferences sp  = mActivity.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
        user_id = sp.getInt("user_id",0);
        String URL = TownHealthDomain+"app/app-account/";
        progressBar.setVisibility(View.VISIBLE);
             // The callback fills both lists and then hides the progress bar; the code after the
             // catch runs even when parsing fails, so whatever beans were built are still shown.
             new JSONResponse(mActivity, URL, "userid=" + user_id, new JSONResponse.onComplete() {
                // These lists belong to this callback object, so each request starts with empty
                // lists.
                final List<AppointmentBean> appointmentBeanList = new ArrayList<>();
                final List<AppointmentBean> reportBeanList = new ArrayList<>();
                @Override
                public void onComplete(JSONObject json) {
                    try {
                        data_JsonArray = new ArrayList<>();
                        // If "reservations" is missing, the getJSONArray call throws and this
                        // empty array stays in place, so the report check below sees a length of
                        // 0.
                        appointment_JsonArray = new JSONArray();
                        appointment_JsonArray = json.getJSONArray("reservations");
                        for (int i = 0; i < appointment_JsonArray.length(); i++) {
                            data_JsonArray.add(appointment_JsonArray.getJSONObject(i));
                        }
                        appointment_JsonArray = json.getJSONArray("reports");
                        if(appointment_JsonArray.length()==0){
                            notfound.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < appointment_JsonArray.length(); i++) {
                            data_JsonArray.add(appointment_JsonArray.getJSONObject(i));

                        }
                        // Every merged object must carry date, bookingid, status and otherinfo; if
                        // the third object lacks "status", a JSONException stops the loop and only
                        // the first two beans are listed.
                        for (int i = 0; i < data_JsonArray.size(); i++) {
                            appointmentBean = new AppointmentBean();
                            appointmentBean.date = data_JsonArray.get(i).get("date").toString();
                            appointmentBean.bookingid = data_JsonArray.get(i).get("bookingid").toString();
                            appointmentBean.status = data_JsonArray.get(i).get("status").toString();
                            appointmentBean.otherinfo = data_JsonArray.get(i).get("otherinfo").toString();
                            // package and testid are optional and stay null when the key is absent
                            // or JSON null; a null package_status keeps the bean out of the report
                            // list below.
                            if (data_JsonArray.get(i).has("package")&&!data_JsonArray.get(i).isNull("package")) {
                                appointmentBean.package_status = data_JsonArray.get(i).get("package").toString();

                            }
                            if(data_JsonArray.get(i).has("testid")&&!data_JsonArray.get(i).isNull("testid")){
                             appointmentBean.testid = data_JsonArray.get(i).get("testid").toString();

                            }
                            appointmentBeanList.add(appointmentBean);
                        }

                    } catch (Exception e) {
                        Log.e("ORM", packagename + "JSONResponse error : " + e.toString());

                    }
                    if (appointmentBeanList.size() == 0) {
                        appointment_head.setVisibility(View.GONE);
                    } else {
                        appointment_head.setVisibility(View.VISIBLE);
                    }
                    // At this point the array is the "reports" array, or an earlier value if
                    // parsing stopped before it was read.
                    if (appointment_JsonArray.length() == 0) {
                        report_head.setVisibility(View.GONE);
                    } else {
                        report_head.setVisibility(View.VISIBLE);
                    }
                    adapter = new AppointmentAdapter(mActivity, appointmentBeanList);
                    rv_myaccount_appoint.setAdapter(adapter);

                    // Only beans with a package value become reports: with 3 reservations and 2
                    // reports of which only the reports have "package", the appointment list gets
                    // 5 rows and the report list 2.
                    for (int i = 0; i < appointmentBeanList.size(); i++) {
                        if (appointmentBeanList.get(i).package_status != null)
                            reportBeanList.add(appointmentBeanList.get(i));
                    }
                        reportAdapter = new ReportAdapter(mActivity, reportBeanList);
                        rv_myaccount_report.setAdapter(reportAdapter);
                        progressBar.setVisibility(View.GONE);
                    }
            });
    }

    private void initView() {
        sp  = mActivity.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
        display_name = sp.getString("name_zh","");
        // Greets with the stored "name_zh" value, or with the prefix alone when no name is stored.
        welcomeUser.setText("你好，"+display_name);
        loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before logging out; the negative button only dismisses the
                // dialog.
                final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(mActivity)
                        .setTitle("提示")//设置对话框标题

                        .setIcon(android.R.drawable.ic_dialog_alert)//设置对话框图标
                        .setMessage("你確定要登出?")
                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The host activity must implement LoginOutListener; otherwise
                                // this cast throws ClassCastException on the first confirm.
                                LoginOutListener toLoginOut = (LoginOutListener) mActivity;
                                if (toLoginOut != null) {
                                    toLoginOut.LoginOut();
                                }
                            }
                        }).create();
                dialog.show();

            }
        });

        Bookingtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as logout: the host must implement ToBookingOnlineListener.
                ToBookingOnlineListener toBooking = (ToBookingOnlineListener) mActivity;
                if (toBooking != null) {
                    toBooking.BookingOnline();
                }
            }
        });
        update_accountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must implement ToUpdateInfoListener.
                ToUpdateInfoListener to_updateinfo = (ToUpdateInfoListener) mActivity;
                if (to_updateinfo != null) {
                    to_updateinfo.ToUpdateInfo();
                }
            }
        });
        // canScrollVertically returns false so the list never scrolls on its own and the enclosing
        // layout does the scrolling; each list gets its own manager because a LayoutManager can be
        // attached to only one RecyclerView.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_myaccount_appoint.setLayoutManager(linearLayoutManager1);
        rv_myaccount_report.setLayoutManager(linearLayoutManager2);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView runs, since both the preferences lookup and the listener
        // casts depend on it.
        mActivity = context;
    }
    public interface LoginOutListener {
        void LoginOut();
    }

    public interface ToBookingOnlineListener {
        void BookingOnline();
    }

    public interface ToUpdateInfoListener {
        void ToUpdateInfo();
    }

    public interface ToQuestionnaireListener {
        public void ToQuestionnaire(int userid,int bookingid,int labID);
    }
}

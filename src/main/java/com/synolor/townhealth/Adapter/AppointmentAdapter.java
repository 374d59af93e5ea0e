/*
 * Lists a user's bookings, one row each with date, status, optional extra info and one action
 * button whose role depends on the status. A confirmed row's button hands the user id and booking
 * id to the hosting context as a MyAccountFragment.ToQuestionnaireListener. A pending row's button
 * asks for confirmation, then posts a cancel request to URL_Cancel, shows the server's message and
 * asks the context, as a BookingOnlineFragment.ToMyAccountListener, to refresh. The user id comes
 * from the "UserInfo" preferences whenever a holder is created and is shared by every row.
 */
package com.synolor.townhealth.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synolor.townhealth.Bean.AppointmentBean;
import com.synolor.townhealth.Fragment.BookingOnlineFragment;
import com.synolor.townhealth.Fragment.MyAccountFragment;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.AppointmentHolder> {
    private Context context;
    private List<AppointmentBean> AppointmentBeanList;
    private JSONArray data;
    AppointmentAdapter adapter;
    private TextView no_result;
    private int user_id;
    private String url;
    /**
     * Endpoint that receives the form-style cancel body built in the dialog's positive button.
     */
    private String URL_Cancel = "https://clinic.example/app/app-bookings/";
    /**
     * The list is held by reference and its size drives getItemCount, so the caller must notify
     * the adapter after changing it.
     */
    public AppointmentAdapter(Context context, List<AppointmentBean> AppointmentBeanList) {
        this.context = context;
        this.AppointmentBeanList = AppointmentBeanList;
    }

    /**
     * Swaps context and list without any notify call; the caller has to trigger a RecyclerView
     * refresh afterwards for rows to redraw.
     */
    public void setData(Context context, List<AppointmentBean> AppointmentBeanList) {
        this.context = context;
        this.AppointmentBeanList = AppointmentBeanList;
    }

    @Override
    public AppointmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_myappointment_list, parent, false);
        no_result = (TextView) view.findViewById(R.id.noResult);
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
        // user_id is an adapter field, so every row's click uses the id read by the most recently
        // created holder. It falls back to 0 when "user_id" was never stored.
        user_id = sp.getInt("user_id", 0);
        AppointmentHolder AppointmentHolder = new AppointmentHolder(view);

        return AppointmentHolder;
    }
    public MyAccountFragment myaccount;
    @Override
    public void onBindViewHolder(AppointmentHolder holder, final int position) {
        //设置值
        holder.time.setText(AppointmentBeanList.get(position).date);
        holder.status.setText(AppointmentBeanList.get(position).status);
        // "確定" rows offer the questionnaire and "等待確定" rows offer cancellation. Any other status
        // gets a grey cancel button that does nothing on click, because onClick handles only those
        // two statuses. A recycled holder first gets the active style back.
        holder.btn_appointment.setBackgroundResource(R.drawable.shape_pagebtn);
        holder.btn_appointment.setTextColor(context.getResources().getColor(R.color.font_color));
        if(AppointmentBeanList.get(position).status.equals("確定")){
            holder.btn_appointment.setText("填寫問卷");
        }else if (AppointmentBeanList.get(position).status.equals("等待確定")){
            holder.btn_appointment.setText(R.string.cancel);
        } else {
            holder.btn_appointment.setText(R.string.cancel);
            holder.btn_appointment.setBackgroundResource(R.drawable.shape_btn_grey);
            holder.btn_appointment.setTextColor(context.getResources().getColor(R.color.gray));
        }
        // Hiding the line for an empty value keeps a recycled holder from showing the previous
        // row's extra info.
        if(AppointmentBeanList.get(position).otherinfo != "" && !AppointmentBeanList.get(position).otherinfo.isEmpty()){
            holder.otherinfo.setVisibility(View.VISIBLE);
            holder.otherinfo.setText(AppointmentBeanList.get(position).otherinfo);
        }else{
            holder.otherinfo.setVisibility(View.GONE);
        }
        // The holder's single listener is re-pointed on every bind. A bookingid that is not a
        // whole number makes parseInt throw NumberFormatException during binding.
        holder.cancelAppointment.setPosition(position,Integer.parseInt(AppointmentBeanList.get(position).bookingid));
    }

    @Override
    public int getItemCount() {
        return AppointmentBeanList.size();
    }

    /**
     * Each holder owns one CancelAppointmentOnClickListener for its button, created once and
     * updated by onBindViewHolder rather than replaced.
     */
    public class AppointmentHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_layout;
        private TextView time;
        private TextView status;
        private TextView otherinfo;
        private Button btn_appointment;
        private CancelAppointmentOnClickListener cancelAppointment;
        public AppointmentHolder(View itemView) {
            super(itemView);
            ll_layout = (LinearLayout)itemView.findViewById(R.id.ll_appointment);
            time = (TextView)itemView.findViewById(R.id.tv_appointment_time);
            status = (TextView)itemView.findViewById(R.id.tv_appointment_status);
            otherinfo = (TextView)itemView.findViewById(R.id.tv_appointment_otherinfo);
            btn_appointment = (Button)itemView.findViewById(R.id.btn_appointment);
            cancelAppointment = new CancelAppointmentOnClickListener();
            btn_appointment.setOnClickListener(cancelAppointment);
        }
    }

    /**
     * The status is read from the list at click time through the stored position, so the action
     * follows the list's current contents, not the text shown when the row was bound.
     */
    private class CancelAppointmentOnClickListener implements View.OnClickListener {
        private int position;
        private int bookingid;
        public void setPosition(int position,int bookingid) {
            this.position = position;
            this.bookingid = bookingid;
        }

        @Override
        public void onClick(final View v) {
           if(AppointmentBeanList.get(position).status.equals("確定")){
               // The context is cast directly, so a host that does not implement
               // ToQuestionnaireListener throws ClassCastException here.
               MyAccountFragment.ToQuestionnaireListener tomyaccount = (MyAccountFragment.ToQuestionnaireListener) context;
               if(tomyaccount != null){
                   tomyaccount.ToQuestionnaire(user_id,bookingid,0);
               }
            }else if(AppointmentBeanList.get(position).status.equals("等待確定")){
               // Only the positive button sends a request; the negative button's empty handler
               // just lets the dialog close.
               new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("你確定要取消這個預約?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String str_cancel = "action=cancel&" +
                                    "userid=" + user_id + "&" +
                                    "bookingid=" + bookingid;
                            // Posts a form-style body. For example, user 12 and booking 345 send
                            // "action=cancel&userid=12&bookingid=345". The reply's msg tells the
                            // user the outcome; a reply without one is a network error.
                            new JSONResponse(context, URL_Cancel, str_cancel, new JSONResponse.onComplete() {
                                @Override
                                public void onComplete(JSONObject json) {
                                    // Any exception in this block lands in the catch, including a
                                    // reply without "msg" or a host that is not a
                                    // ToMyAccountListener. In the second case the server message
                                    // has already been toasted, so both toasts appear.
                                    try {
                                       Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                       BookingOnlineFragment.ToMyAccountListener tomyaccount = (BookingOnlineFragment.ToMyAccountListener) context;
                                        if(tomyaccount != null){
                                            tomyaccount.toMyAccountRefresh();
                                        }
                                    } catch (Exception e) {
                                        Log.e("ORM", "Json Error :" + e.toString());
                                        Toast.makeText(context, "網絡錯誤!", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            }

        }
    }
    public interface ToMyAccountListener {
                       void toMyAccountRefresh();
    }
}

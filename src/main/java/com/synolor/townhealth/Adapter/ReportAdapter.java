/*
 * Shows a list of appointment rows, each with its date, test id and package status, plus two
 * buttons that open the report or the questionnaire for that booking. The host Context must
 * implement ReportAdapterListener: each button's click listener casts the context and passes it
 * the stored user id, the booking id and the test id as ints. Each holder owns two listeners that
 * are created once; every bind points them at the bound position and an action tag. The user id
 * comes from the "UserInfo" preferences and is read again whenever a holder is created.
 */
package com.synolor.townhealth.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.synolor.townhealth.Bean.AppointmentBean;
import com.synolor.townhealth.R;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportHolder> {
    private Context context;
    private List<AppointmentBean> reportBeanList;
    /**
     * The logged-in user id, shared by all rows and read by the listeners at click time. It stays
     * 0 until the first holder is created, and it is also 0 when the preference is missing.
     */
    private int user_id;


    public ReportAdapter(Context context, List<AppointmentBean> reportBeanList) {
        this.context = context;
        this.reportBeanList = reportBeanList;
    }

    @Override
    public ReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_report_list, parent, false);
        // This runs on every holder creation, so a changed stored id reaches all rows once any new
        // holder is made, because every click reads this one field.
        user_id = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("user_id", 0);

        ReportHolder holder = new ReportHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReportHolder holder, int position) {
        holder.date.setText(reportBeanList.get(position).date);
        // A test id that is empty is shown as empty text. The test id must not be null, or equals
        // throws here.
        if (!reportBeanList.get(position).testid.equals("")) {
            holder.testid.setText(reportBeanList.get(position).testid);
        } else {
            holder.testid.setText("");
        }
        holder.package_status.setText(reportBeanList.get(position).package_status);
        // The holder's listeners are reused, so each bind rewrites their target. For example, a
        // holder recycled from row 2 to row 7 makes both buttons act on row 7. The tag strings
        // must match the literals that onClick compares against.
        holder.toReportListener.setPosition(position, "report");
        holder.toQuestionListener.setPosition(position, "questionnaire");

    }

    @Override
    public int getItemCount() {
        return reportBeanList.size();
    }

    public class ReportHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        private final TextView testid;
        private final TextView package_status;
        private final Button to_report;
        private final Button to_questionnaire;
        /**
         * Created once per holder and retargeted on every bind through setPosition.
         */
        ReportItemBtnOnClickListener toReportListener;
        ReportItemBtnOnClickListener toQuestionListener;

        public ReportHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tv_report_time);
            testid = itemView.findViewById(R.id.tv_report_testid);
            package_status = itemView.findViewById(R.id.tv_report_package);

            to_report = itemView.findViewById(R.id.btn_report_report);
            to_questionnaire = itemView.findViewById(R.id.btn_report_questionnaire);

            toReportListener = new ReportItemBtnOnClickListener();
            to_report.setOnClickListener(toReportListener);

            toQuestionListener = new ReportItemBtnOnClickListener();
            to_questionnaire.setOnClickListener(toQuestionListener);


        }
    }

    /**
     * Callback the host Context implements. The adapter is never given it directly; it casts
     * context to this type on each click.
     */
    public interface ReportAdapterListener {
        void ToReport(int userid, int bookingid, int testid);

        void ToQuestionnaire(int userid, int bookingid, int testid);

    }


    /**
     * Holds the row index and the action tag for one button. Until setPosition runs, position is 0
     * and method is null, so neither branch matches and a click does nothing.
     */
    class ReportItemBtnOnClickListener implements View.OnClickListener {
        private int position;
        private String method;

        public void setPosition(int position, String method) {
            this.position = position;
            this.method = method;
        }

        @Override
        public void onClick(View view) {
            // Throws ClassCastException if context does not implement ReportAdapterListener. The
            // null check below only covers a null context.
            ReportAdapterListener ral = (ReportAdapterListener) context;
            if (method == "report") {
                if (ral != null) {
                    // A row without a test id sends 0 as its test id. The booking id is always
                    // parsed, so an empty or non-numeric booking id throws NumberFormatException
                    // out of the click.
                    if (!reportBeanList.get(position).testid.equals("")) {
                        Log.i("ORM", "onClick: to view => report position => " + position + " userid => " + user_id + " bookingid => "
                                + Integer.parseInt(reportBeanList.get(position).bookingid) + " testid => " + Integer.parseInt(reportBeanList.get(position).testid));
                        ral.ToReport(user_id,
                                Integer.parseInt(reportBeanList.get(position).bookingid),
                                Integer.parseInt(reportBeanList.get(position).testid));
                    } else {
                        ral.ToReport(user_id,
                                Integer.parseInt(reportBeanList.get(position).bookingid),
                                0);
                    }

                }
            } else if (method == "questionnaire") {

                // This log parses the booking id before the listener check, so a bad booking id
                // fails here even when no listener is present.
                Log.i("ORM", "onClick: to view => questionnaire position => " + position  + " bookingid => " + Integer.parseInt(reportBeanList.get(position).bookingid));
                if (ral != null) {
                    if (!reportBeanList.get(position).testid.equals("")) {
                        ral.ToQuestionnaire(user_id,
                                Integer.parseInt(reportBeanList.get(position).bookingid),
                                Integer.parseInt(reportBeanList.get(position).testid));
                    } else {
                        ral.ToQuestionnaire(user_id,
                                Integer.parseInt(reportBeanList.get(position).bookingid),
                                0);
                    }

                }
            }

        }
    }
}

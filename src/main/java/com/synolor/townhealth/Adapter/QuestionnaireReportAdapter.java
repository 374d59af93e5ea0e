/*
 * Lists questionnaire entries, each either a section title or a question with its answer, chosen
 * by the entry's type field. Both kinds share one layout and one holder. Every bind therefore sets
 * the text color, padding, size and answer visibility for its own kind, undoing whatever a
 * recycled holder showed last.
 */
package com.synolor.townhealth.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolor.townhealth.Bean.QuestionnaireBean;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;

import java.util.List;

public class QuestionnaireReportAdapter extends RecyclerView.Adapter<QuestionnaireReportAdapter.ReportHolder> {
    private Context context;

    private List<QuestionnaireBean> list;
    private QuestionnaireBean questionnaireBean;

    public QuestionnaireReportAdapter(Context context, List<QuestionnaireBean> list) {
        this.context = context;

        this.list = list;
    }

    @Override
    public ReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_questionnaire_report, parent, false);

        ReportHolder holder = new ReportHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReportHolder holder, int position) {

        // Only the exact string "title" selects the title styling, and any other type is a
        // question row. A null type throws NullPointerException.
        if (list.get(position).type.equals("title")) {
            holder.question.setText(list.get(position).question);
            holder.question.setTextColor(context.getResources().getColor(R.color.font_color));
            holder.question.setPadding(0, 10, 0, 10);
            // The title size is a pixel offset read from a dimension resource, while question rows
            // below use a fixed 14.
            holder.question.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.dp_6));
            holder.answer.setVisibility(View.GONE);
        } else {
            // Only question rows pass their text through Utils.showHTMLContent, with 0 as the
            // second argument.
            holder.question.setText(Utils.showHTMLContent(list.get(position).question, 0));
            // Answers are set as plain text. A holder last bound to a title row gets the question
            // style and the answer view back.
            holder.question.setTextColor(context.getResources().getColor(R.color.black));
            holder.question.setPadding(0, 0, 0, 0);
            holder.question.setTextSize(14);
            holder.answer.setVisibility(View.VISIBLE);
            holder.answer.setText(list.get(position).answer);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ReportHolder extends RecyclerView.ViewHolder {

        private TextView question;
        private TextView answer;

        /**
         * Both views are looked up once per holder. Title rows hide the answer view but keep it
         * for later binds.
         */
        public ReportHolder(View itemView) {
            super(itemView);

            question = itemView.findViewById(R.id.question);
            answer = itemView.findViewById(R.id.answer);

        }
    }
}

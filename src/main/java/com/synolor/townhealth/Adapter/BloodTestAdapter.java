/*
 * Lists blood test results, each row showing an English name and the value in a per-result color.
 * Unless the adapter was built with type 2, it also shows the Chinese name, unit and reference
 * range, and underlines the English name. Every row but the last gets a bottom-line background as
 * a separator.
 */
package com.synolor.townhealth.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.townhealth.Bean.BloodTestBean;
import com.synolor.townhealth.R;

import java.util.List;

public class BloodTestAdapter extends RecyclerView.Adapter<BloodTestAdapter.BloodTestViewHolder> {
    private Context context;
    private List<BloodTestBean> bloodTestBeanList;
    /**
     * Fixed at construction; 2 selects the compact layout with only name and value.
     */
    int type;
    public BloodTestAdapter(Context context, List<BloodTestBean> bloodTestBeanList,int type) {
        this.context = context;
        this.bloodTestBeanList = bloodTestBeanList;
        this.type = type;

    }

    @Override
    public BloodTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, which is why the holder sets its own layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_blood_test, null);
        BloodTestViewHolder holder = new BloodTestViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BloodTestViewHolder holder, int position) {
        holder.name_en.setText(bloodTestBeanList.get(position).name_en);
        // Compact mode only hides views. Because type never changes for an adapter, hidden views
        // never need to be shown again on recycled holders.
        if(type == 2){
            holder.name_zh.setVisibility(View.GONE);
            holder.unit.setVisibility(View.GONE);
            holder.range.setVisibility(View.GONE);
        }else{
            holder.name_en.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.name_zh.setText(bloodTestBeanList.get(position).name_zh);
            holder.unit.setText(bloodTestBeanList.get(position).unit);
            holder.range.setText(bloodTestBeanList.get(position).range);
        }

        // The bean's color goes into a font tag rendered by Html.fromHtml. For example, color
        // "#ff0000" and value "5.2" become <font color="#ff0000">5.2</font> shown in red.
        holder.value.setText(Html.fromHtml(String.format("<font color=\"%s\">%s</font>", bloodTestBeanList.get(position).color, bloodTestBeanList.get(position).value)));
        // Both branches set a background because holders are recycled: clearing it with 0 stops
        // the last row from keeping a separator from an earlier binding.
        if (position != bloodTestBeanList.size() - 1) {
            holder.itemView.setBackgroundResource(R.drawable.shape_bottom_line);
        } else {
            holder.itemView.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return bloodTestBeanList.size();
    }

    public class BloodTestViewHolder extends RecyclerView.ViewHolder {
        private final TextView name_en, name_zh, value, unit, range;
        private View itemView;

        public BloodTestViewHolder(View itemView) {
            super(itemView);
            // A view inflated with a null root has no layout params, so width is set to fill the
            // list and height to wrap the content.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            name_en = (TextView) itemView.findViewById(R.id.name_en);
            name_zh = (TextView) itemView.findViewById(R.id.name_zh);
            value = (TextView) itemView.findViewById(R.id.value);
            unit = (TextView) itemView.findViewById(R.id.unit);
            range = (TextView) itemView.findViewById(R.id.range);
            this.itemView = itemView;
        }
    }
}

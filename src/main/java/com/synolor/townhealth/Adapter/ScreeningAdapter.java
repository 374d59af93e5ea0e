/*
 * Shows ScreeningBean entries as two-column key/value rows and shades every even-numbered row
 * light gray. Holders are inflated without a parent, so each holder sets its own full-width,
 * wrap-content layout params.
 */
package com.synolor.townhealth.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.townhealth.Bean.ScreeningBean;
import com.synolor.townhealth.R;

import java.util.List;

public class ScreeningAdapter  extends RecyclerView.Adapter<ScreeningAdapter.BloodTestViewHolder> {
    private Context context;
    private List<ScreeningBean> screeningBeanList;


    public ScreeningAdapter(Context context, List<ScreeningBean> screeningBeanList) {
        this.context = context;
        this.screeningBeanList = screeningBeanList;
    }

    @Override
    public BloodTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's root layout params; the holder
        // constructor puts width and height params back.
        View view = LayoutInflater.from(context).inflate(R.layout.item_screen_form_half, null);

        BloodTestViewHolder holder = new BloodTestViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BloodTestViewHolder holder, int position) {

        // Both branches are needed because holders are recycled. Rows 0, 2 and 4 get gray (238,
        // 238, 238) and rows 1, 3 and 5 are transparent, whatever color the holder had before.
        if(position%2==0){
            holder.itemView.setBackgroundColor(Color.rgb(238, 238, 238));
        }else{
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.left.setText(screeningBeanList.get(position).key);
        holder.right.setText(screeningBeanList.get(position).value);
    }

    @Override
    public int getItemCount() {
        return screeningBeanList.size();
    }

    public class BloodTestViewHolder extends RecyclerView.ViewHolder {
        private final TextView left;
        private final TextView right;
        private View itemView;

        public BloodTestViewHolder(View itemView) {
            super(itemView);
            // Full width lets the left and right columns span the list, and wrap-content height
            // lets long values grow the row.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            left = (TextView) itemView.findViewById(R.id.left);
            right = (TextView) itemView.findViewById(R.id.right);
            this.itemView = itemView;
        }
    }

}

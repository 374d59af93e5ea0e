/*
 * Shows report images in a vertical list from a list of URL strings, and opens a gallery when one
 * is tapped. Each ReportHolder creates one click listener along with itself. onBindViewHolder only
 * updates that listener's position, so a recycled holder keeps and reuses its listener. A tap
 * passes the tapped URL and the whole URL list to the hosting context. That context must implement
 * ScreeningReportFragment.ScreeningReportFragmentListener.
 */
package com.synolor.townhealth.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolor.townhealth.Custom.RecyclerImageView;
import com.synolor.townhealth.Fragment.ScreeningReportFragment;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageReportAdapter extends RecyclerView.Adapter<ImageReportAdapter.ReportHolder> {

    private Context context;
    private List<String> list;
    public ImageReportAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public ReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_imagereport_list, null);

        ReportHolder holder = new ReportHolder(view);
        return holder;
    }

    /**
     * Picasso decodes the image in RGB_565, which uses two bytes per pixel instead of four.
     * NO_CACHE and NO_STORE mean the bitmap is neither read from nor kept in Picasso's memory
     * cache.
     */
    @Override
    public void onBindViewHolder(ReportHolder holder, int position) {

        //图片展示
        Picasso.get()
                .load(list.get(position))
                .transform(new ScreeningReportFragment.transformation())
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(holder.imageView);
        // The item is stretched to at least the screen width that Utils.getScreenWidth returns.
        holder.imageView.setMinimumWidth(Utils.getScreenWidth(context));

        //图片点击
        holder.imageOnclickListener.setPosition(position);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ReportHolder extends RecyclerView.ViewHolder {
        private RecyclerImageView imageView;

        private ImageOnclickListener imageOnclickListener;

        public ReportHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image_report);

            imageOnclickListener = new ImageOnclickListener();
            imageView.setOnClickListener(imageOnclickListener);
        }

        /**
         * Holds the adapter position from the last bind, so a tap reports the image the holder
         * shows now.
         */
        private class ImageOnclickListener implements View.OnClickListener {

            private int position;

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // showGallery takes a String array, so the list is copied into one and passed
                // along with the tapped URL.
                String[] strings = new String[list.size()];
                list.toArray(strings);
                // The cast needs the context to implement the listener interface; any other
                // context throws ClassCastException here.
                ScreeningReportFragment.ScreeningReportFragmentListener srfl = (ScreeningReportFragment.ScreeningReportFragmentListener)context;

                if(srfl != null) {
                    srfl.showGallery(list.get(position), strings);
                }

            }
        }
    }

}

/*
 * A RecyclerView adapter over a product list that reports zero items whatever the list holds, so a
 * RecyclerView using it never requests a holder and shows no rows.
 */
package com.synolor.townhealth.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.synolor.townhealth.Bean.ProductBean;

import java.util.List;

public class CheckoutOrderAdapter extends RecyclerView.Adapter<CheckoutOrderAdapter.CheckoutOrderHolder> {
    private Context context;
    private List<ProductBean> beanList;

    public CheckoutOrderAdapter(Context context, List<ProductBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    @Override
    public CheckoutOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(CheckoutOrderHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // With a count of 0, onCreateViewHolder and onBindViewHolder are never called.
        return 0;
    }

    public class CheckoutOrderHolder extends RecyclerView.ViewHolder {

        public CheckoutOrderHolder(View itemView) {
            super(itemView);
        }
    }
}

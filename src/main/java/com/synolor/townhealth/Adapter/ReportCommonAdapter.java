/*
 * Binds report result rows. Each row shows a label, an underlined HTML result and an HTML
 * description in a WebView. Under them comes one product-list section for each non-empty array in
 * the row's jsonObject. Each section gets a heading chosen from its key, its items are parsed into
 * ProductBean objects, and they are shown by a nested, non-scrolling ProductsAdapter list. Taps in
 * those lists call the host Context as a ProductsFragment.ProductFragmentListener, either to open
 * a product's details by id or to open the cart. All sections are rebuilt from the JSON on every
 * bind.
 */
package com.synolor.townhealth.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.townhealth.Bean.ProductBean;
import com.synolor.townhealth.Bean.ReportCommonBean;
import com.synolor.townhealth.Custom.NoScrollRecyclerView;
import com.synolor.townhealth.Fragment.ProductsFragment;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportCommonAdapter extends RecyclerView.Adapter<ReportCommonAdapter.ReportCommonHolder> {
    private Context context;
    /**
     * Rows to show; getItemCount follows its size, so it must not be null.
     */
    private List<ReportCommonBean> list;

    public ReportCommonAdapter(Context context, List<ReportCommonBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ReportCommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_report_common, parent, false);
        ReportCommonHolder holder = new ReportCommonHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReportCommonHolder holder, final int position) {
        int x = position;
        holder.label.setText(list.get(position).label);
        holder.result.setText(Utils.showHTMLContent(list.get(position).result, 0));
        // Underline is added to the paint's other flags.
        holder.result.getPaint().setFlags(holder.result.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
        // The description is handed over as UTF-8 text, so "#" or "%" in it stays as written.
        holder.desc.loadDataWithBaseURL(null, Utils.formatHTML(list.get(x).desc, 16), "text/html", "UTF-8", null);
        // A recycled holder drops the upsell sections of the row it showed before.
        holder.linearLayout.removeAllViews();
        try {
            // Keys are visited in the JSONObject's own iteration order, which sets the order of
            // the sections. A null jsonObject throws here and is caught below, so the row is shown
            // without sections.
            Iterator<String> upsell_keys = list.get(position).jsonObject.keys();
            while (upsell_keys.hasNext()) {
                String upsell_type = upsell_keys.next().toString();
                Log.i("ORM", "upsell_type =" + upsell_type);
                // Empty arrays add nothing, not even a heading.
                if (list.get(position).jsonObject.getJSONArray(upsell_type).length() > 0) {
                    String upsell_item_title = "";
                    // A key outside these four still gets a section, but its heading stays the
                    // empty string.
                    switch (upsell_type) {
                        case "products":
                            upsell_item_title = "健康食品建議";
                            break;
                        case "checks":
                            upsell_item_title = "化驗檢查套餐建議";
                            break;
                        case "dna":
                            upsell_item_title = "基因測試建議";
                            break;
                        case "single":
                            upsell_item_title = "單項檢查建議";
                            break;
                    }
                    TextView item_title = new TextView(context);
                    item_title.setTextColor(context.getResources().getColor(R.color.font_color));
                    item_title.setTextSize(18);
                    item_title.setPadding(10, 10, 10, 10);
                    item_title.setText(upsell_item_title);
                    JSONArray upsell_item = list.get(position).jsonObject.getJSONArray(upsell_type);
                    // Declared final so the click callbacks below can capture it. It holds only
                    // this section's items.
                    final List<ProductBean> productBeanList = new ArrayList<>();
                    for (int i1 = 0; i1 < upsell_item.length(); i1++) {
                        ProductBean productBean = new ProductBean();
                        JSONObject jsonObject = upsell_item.getJSONObject(i1);
                        // Only the first image is kept. A missing or empty image array, or a
                        // missing or non-integer ID, throws JSONException, which ends the loop for
                        // the whole row.
                        JSONArray imgarr = jsonObject.getJSONArray("image");
                        productBean.productImg = imgarr.getString(0);
                        productBean.productId = jsonObject.getInt("ID");
                        productBean.productName = jsonObject.getString("name");
                        // The price can be any JSON value; concatenating it with "" gives its
                        // string form, so 120 becomes "120". The same value fills both the price
                        // and the regular price.
                        productBean.productPrice = "" + jsonObject.get("price");
                        productBean.productRegprice = "" + jsonObject.get("price");
                        productBeanList.add(productBean);
                    }
                    NoScrollRecyclerView upsell_item_list = new NoScrollRecyclerView(context);
                    upsell_item_list.setPadding(0,20,0, 20);
                    // Vertical scrolling is turned off so the nested list does not scroll on its
                    // own inside the outer list.
                    LinearLayoutManager lym_cbc = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    upsell_item_list.setLayoutManager(lym_cbc);
                    ProductsAdapter upsell_adapter = new ProductsAdapter(context, productBeanList);
                    upsell_adapter.setOnItemClickListener(new ProductsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Here position is the index that ProductsAdapter reports for the
                            // tapped item. It is looked up in this section's productBeanList, not
                            // in the outer row list. The cast throws if context does not implement
                            // ProductFragmentListener.
                            ProductsFragment.ProductFragmentListener pfl = (ProductsFragment.ProductFragmentListener) context;
                            if (pfl != null) {
                                pfl.toProductDetails(productBeanList.get(position).productId);
                            }
                        }
                    });
                    upsell_adapter.setOnToCartClickListener(new ProductsAdapter.OnToCartClickListener() {
                        @Override
                        public void OnToCartClick() {
                            ProductsFragment.ProductFragmentListener pfl = (ProductsFragment.ProductFragmentListener) context;
                            if (pfl != null) {
                                pfl.toCart();
                            }
                        }
                    });
                    // The heading is given to the nested adapter as its header view instead of
                    // being added as a separate child of linearLayout.
                    upsell_adapter.setHeaderView(item_title);
                    upsell_item_list.setAdapter(upsell_adapter);

                    holder.linearLayout.addView(upsell_item_list);
                }
            }
        } catch (Exception e) {
            // Any parse failure is only logged. Sections added before the failure stay in
            // linearLayout, so a row can show part of its upsell data.
            Log.e("ORM", "ReportCommonAdapter Error :" + e.toString());
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ReportCommonHolder extends RecyclerView.ViewHolder {

        private TextView label;

        private TextView result;

        private WebView desc;

        private TextView value;

        private LinearLayout linearLayout;


        public ReportCommonHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_report_label);
            result = (TextView) itemView.findViewById(R.id.tv_report_result);
            desc = (WebView) itemView.findViewById(R.id.tv_report_desc);
            value = (TextView) itemView.findViewById(R.id.tv_report_value);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.tv_report_upsell);
        }
    }
}

/*
 * Shows shopping cart rows with name, unit price, editable count and line total, plus an optional
 * footer view added as one extra last row. Row backgrounds alternate by position parity, and the
 * footer follows the same parity. Delete and name taps are reported by position to listeners set
 * from outside. The minus and plus buttons change only the count field's text. A holder that wraps
 * the footer has no child views looked up, so binding checks the view type before touching holder
 * fields.
 */
package com.synolor.townhealth.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolor.townhealth.Bean.ProductBean;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartHolder> {
    private int TYPE_FOOTER = 1;
    private int TYPE_NORMAL = 2;
    private Context context;
    private List<ProductBean> beanList;
    private View footView;
    private SharedPreferences sp;
    private ItemDeleteListener itemDeleteListener;
    private ItemDetailsClickListener itemDetailsClickListener;

    public CartAdapter(Context context, List<ProductBean> beanList) {
        this.context = context;
        this.beanList = beanList;
        sp = context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
    }

    /**
     * Once footView is set, the count already includes the footer, so getItemCount() - 1 is the
     * footer's slot. With 4 products the insert is reported at position 4.
     */
    public void setFootView(View footView) {
        this.footView = footView;
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // only the extra last row is a footer, and only when a footer view is set
        return footView != null && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_NORMAL;
    }

    @Override
    public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The one footView instance is wrapped as is, so there is only ever a single footer
        // holder.
        if (footView != null && viewType == TYPE_FOOTER) {
            CartHolder holder = new CartHolder(footView);
            return holder;
        }
        // Inflated with a null root, so the item layout's root layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_cart_list, null);
        CartHolder holder = new CartHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CartHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // The footer takes the dark or light bottom shape from the same parity rule as the
            // rows. With 3 products the footer sits at position 3, which is odd, so it is dark.
            if (position % 2 != 0) {
                footView.setBackgroundResource(R.drawable.shape_bottom_radius_dark);
            } else {
                footView.setBackgroundResource(R.drawable.shape_bottom_radius);
            }
        } else {
            holder.cart_item_name.setText(beanList.get(position).productName);
            // 下划线
            holder.cart_item_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // productPrice is a string parsed to double, and the line total multiplies it by count
            // before formatting. For example, "12.5" with count 3 passes 37.5 to Utils.getPrice,
            // and the result is shown after "$".
            holder.cart_item_price.setText("$" + Utils.getPrice(Double.valueOf(Double.parseDouble(beanList.get(position).productPrice))));
            holder.cart_item_count.setText(beanList.get(position).count + "");
            holder.cart_item_total.setText("$" + Utils.getPrice(Double.valueOf(Double.parseDouble(beanList.get(position).productPrice) * beanList.get(position).count)));

            // Both count listeners belong to the holder and are re-pointed at the current position
            // and holder on every bind.
            holder.countChangedOnClickListener1.setPosition(position, "-", holder);
            holder.countChangedOnClickListener2.setPosition(position, "+", holder);
            // The position is stored in the view tags so the click handlers created once in the
            // holder report the row currently bound.
            holder.cart_item_delete.setTag(position);
            holder.cart_item_name.setTag(position);
            // Odd positions use the dark shapes on all five lines. Even positions use the light
            // ones, and only position 0 gets the radius shape on its first line.
            if (position % 2 != 0) {
                holder.cart_item_1ine_1.setBackgroundResource(R.drawable.shape_cart_list_dark);
                holder.cart_item_1ine_2.setBackgroundResource(R.drawable.shape_cart_list_dark);
                holder.cart_item_1ine_3.setBackgroundResource(R.drawable.shape_cart_list_dark);
                holder.cart_item_1ine_4.setBackgroundResource(R.drawable.shape_cart_list_dark);
                holder.cart_item_1ine_5.setBackgroundResource(R.drawable.shape_cart_list_bottom_dark);
            } else {
                if (position == 0) {
                    holder.cart_item_1ine_1.setBackgroundResource(R.drawable.shape_cart_list_radius);
                } else {
                    holder.cart_item_1ine_1.setBackgroundResource(R.drawable.shape_cart_list);
                }

                holder.cart_item_1ine_2.setBackgroundResource(R.drawable.shape_cart_list);
                holder.cart_item_1ine_3.setBackgroundResource(R.drawable.shape_cart_list);
                holder.cart_item_1ine_4.setBackgroundResource(R.drawable.shape_cart_list);
                holder.cart_item_1ine_5.setBackgroundResource(R.drawable.shape_cart_list_bottom);
            }
        }

    }

    @Override
    public int getItemCount() {
        // One extra row is counted only while a footer view is set.
        return footView != null ? beanList.size() + 1 : beanList.size();
    }

    public void setOnItemDeleteListener(ItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    public interface ItemDeleteListener {
        void OnItemDelete(int position);
    }

    public void setOnItemDetailsClickListener(ItemDetailsClickListener itemDetailsClickListener) {
        this.itemDetailsClickListener = itemDetailsClickListener;
    }

    public interface ItemDetailsClickListener {
        void OnItemDetails(int position);
    }

    public class CartHolder extends RecyclerView.ViewHolder {
        private TextView cart_item_delete, cart_item_name, cart_item_price, cart_item_total, cart_item_reduce, cart_item_plus;
        private EditText cart_item_count;

        private LinearLayout cart_item_1ine_1, cart_item_1ine_2, cart_item_1ine_3, cart_item_1ine_5;
        private RelativeLayout cart_item_1ine_4;

        private CountChangedOnClickListener countChangedOnClickListener1, countChangedOnClickListener2;

        public CartHolder(View itemView) {
            super(itemView);

            // Holders wrapping footView skip every lookup and listener setup, so all their fields
            // stay null.
            if (itemView != footView) {
                cart_item_delete = (TextView) itemView.findViewById(R.id.cart_item_delete);
                cart_item_name = (TextView) itemView.findViewById(R.id.cart_item_name);
                cart_item_price = (TextView) itemView.findViewById(R.id.cart_item_price);
                cart_item_count = (EditText) itemView.findViewById(R.id.cart_item_count);
                cart_item_total = (TextView) itemView.findViewById(R.id.cart_item_total);
                cart_item_reduce = (TextView) itemView.findViewById(R.id.cart_item_reduce);
                cart_item_plus = (TextView) itemView.findViewById(R.id.cart_item_plus);

                countChangedOnClickListener1 = new CountChangedOnClickListener();
                countChangedOnClickListener2 = new CountChangedOnClickListener();
                cart_item_reduce.setOnClickListener(countChangedOnClickListener1);
                cart_item_plus.setOnClickListener(countChangedOnClickListener2);

                cart_item_1ine_1 = (LinearLayout) itemView.findViewById(R.id.cart_item_1ine_1);
                cart_item_1ine_2 = (LinearLayout) itemView.findViewById(R.id.cart_item_1ine_2);
                cart_item_1ine_3 = (LinearLayout) itemView.findViewById(R.id.cart_item_1ine_3);
                cart_item_1ine_4 = (RelativeLayout) itemView.findViewById(R.id.cart_item_1ine_4);
                cart_item_1ine_5 = (LinearLayout) itemView.findViewById(R.id.cart_item_1ine_5);

                cart_item_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemDeleteListener != null) {
                            // The tag is read at click time, giving the position from the latest
                            // bind.
                            itemDeleteListener.OnItemDelete((Integer) cart_item_delete.getTag());
                        }
                    }
                });

                cart_item_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemDetailsClickListener != null) {
                            itemDetailsClickListener.OnItemDetails((Integer) cart_item_name.getTag());
                        }
                    }
                });

            }

        }
    }

    /**
     * One instance serves the minus button and one the plus button of each holder. method selects
     * the direction.
     */
    class CountChangedOnClickListener implements View.OnClickListener {
        private int position;
        private String method;
        private CartHolder holder;

        public void setPosition(int position, String method, CartHolder holder) {
            this.position = position;
            this.method = method;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            int c = 0;
            // An emptied count field counts as 0.
            int shown = holder.cart_item_count.length() == 0 ? 0 : Integer.parseInt(holder.cart_item_count.getText().toString());
            switch (method) {
                case "-":
                    // The minus step never goes below 1: a shown 0, 1 or 2 becomes 1, while 5
                    // becomes 4. Plus adds one with no upper limit, so 0 becomes 1. Text that is
                    // not a whole number makes parseInt throw NumberFormatException.
                    if (shown > 2) {
                        c = shown - 1;
                    }else{
                        c = 1;
                    }
                    break;
                case "+":
                    c = shown + 1;
                    break;
            }
            // Only the field's text changes; the bean's count and the row total stay as they were.
            holder.cart_item_count.setText(c + "");
        }
    }
}

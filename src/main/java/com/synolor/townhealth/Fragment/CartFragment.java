/*
 * Shows the signed-in user's shopping cart from a local SQLite table. It lets the user change
 * quantities, remove items, pick a shipping option, and go on to checkout or back to the shop.
 * initView starts a background thread that reads the rows for the user id kept in shared
 * preferences, builds ProductBean objects and a subtotal, and then posts to the handler. The
 * posted work builds the adapter, footer button and totals, and asks the network for the shipping
 * list. The callbacks share beanList, the open database and the shipping fields, and keep the
 * table, list and totals in step. The hosting context must implement CartFragmentListener, because
 * each callback casts it to that interface to report navigation and whether the cart is now empty.
 */
package com.synolor.townhealth.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synolor.townhealth.Adapter.CartAdapter;
import com.synolor.townhealth.Bean.ProductBean;
import com.synolor.townhealth.Custom.NoScrollRecyclerView;
import com.synolor.townhealth.Helper.DBOpenHelper;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onAttach stores the host context before the fragment manager calls onCreateView, so initView can
 * use mActivity as a Context and as the listener.
 */
public class CartFragment extends Fragment{
    private NoScrollRecyclerView cart_list;
    private TextView cart_subTotal;
    /**
     * Filled at runtime with one RadioButton per shipping entry. Each button's id is set to its
     * index in the shipping array, so a checked id can be used to look the entry up again.
     */
    private RadioGroup cart_fees;
    private TextView cart_total;
    private LinearLayout cart_tips;
    /**
     * Shows the message written after an update ("Cart updated.") or after a single item is
     * removed. cart_tips_layout holds it and is made visible at the same time.
     */
    private TextView cart_tips_info;
    private Button cart_toshop;
    private ScrollView scrollView;
    private Button settle_accounts;
    private LinearLayout cart_tips_layout;
    private CartAdapter adapter;

    /**
     * The user's cart rows, ordered by "_id desc", so the row with the highest _id comes first.
     * The adapter shows this list, and the update and delete callbacks change it and then call
     * notifyDataSetChanged.
     */
    private List<ProductBean> beanList;

    /**
     * Set in onAttach. It serves as the Context for views, preferences and the database, and is
     * cast to CartFragmentListener whenever the host must be told something.
     */
    private Context mActivity;

    // 使用数据库
    private String DB_NAME = "TownHealth.db";
    /**
     * Rows are matched on the userId and productId columns. productPrice is stored as text and
     * count as an integer.
     */
    private String TB_NAME = "tb_cart";

    // handler
    private Handler mHandler = new Handler();

    // sp
    private SharedPreferences sp;

    /**
     * Added to the subtotal to give every displayed total. For example, a subtotal of 12.5 with
     * the initial 0.00 passes 12.5 to Utils.getPrice for the total as well.
     */
    private double temp_fees = 0.00;
    /**
     * Name of the chosen shipping option. It is set to the first entry when the list loads and
     * changed by the radio group listener.
     */
    private String shipping_check = "";
    /**
     * Index of the chosen shipping option, handed to toSettleAccount. It stays 0 when no shipping
     * list has loaded.
     */
    private int check_position = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_cart,null);
        cart_list = (NoScrollRecyclerView) view.findViewById(R.id.cart_list);
        cart_subTotal = (TextView) view.findViewById(R.id.cart_subTotal);
        cart_fees = (RadioGroup)view.findViewById(R.id.cart_fees);
        cart_total = (TextView) view.findViewById(R.id.cart_total);
        cart_tips = (LinearLayout)view.findViewById(R.id.cart_tips);
        cart_toshop = (Button)view.findViewById(R.id.cart_toshop);
        scrollView = (ScrollView)view.findViewById(R.id.scrollView);
        settle_accounts = (Button)view.findViewById(R.id.settle_accounts);
        cart_tips_layout = (LinearLayout)view.findViewById(R.id.cart_tips_layout);
        cart_tips_info = (TextView)view.findViewById(R.id.cart_tips_info);

        // Every view field must be bound before this call, because the callbacks set up in
        // initView use them.
        initView();
        return view;
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL, false){
            //禁止RecyclerView滑动
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Kept hidden until loaded rows are posted. An empty cart leaves it hidden and shows
        // cart_tips instead.
        scrollView.setVisibility(View.GONE);
        cart_list.setLayoutManager(linearLayoutManager);
        // With no stored user_id, userId is 0 and the query selects rows whose userId is 0.
        sp = mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        //获取本地数据
        final int userId = sp.getInt("user_id",0);
        Log.i("ORM", "initView: lx-userid "+userId);
        beanList = new ArrayList<>();
        // 获取本地数据
        new Thread(){
            @Override
            public void run() {
                DBOpenHelper dbOpenHelper = new DBOpenHelper(mActivity, DB_NAME, null, 1);
                // The database stays open because the update, delete and shipping callbacks below
                // use it after this thread ends. An empty cart has none, so it is closed at once.
                final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
                // The selection is built by appending the int userId to the text, and no selection
                // arguments are passed.
                Cursor c = db.query(TB_NAME,null, "userId="+userId,null,null,null,"_id desc");
                double sum = 0;
                Log.i("ORM", "getcount"+c.getCount());
                if (c.getCount() > 0){
                    Log.i("ORM", "run: getcount success");
                    // 获取列表数据
                    while (c.moveToNext()){
                        ProductBean bean = new ProductBean();
                        bean.productId = c.getInt(c.getColumnIndex("productId"));
                        bean.productName = c.getString(c.getColumnIndex("productName"));
                        bean.productPrice = c.getString(c.getColumnIndex("productPrice"));
                        bean.productRegprice = c.getString(c.getColumnIndex("productRegprice"));
                        bean.productImg = c.getString(c.getColumnIndex("productImg"));
                        bean.count = c.getInt(c.getColumnIndex("count"));
                        beanList.add(bean);
                        // Each row adds price × count to the subtotal. For example, a row priced
                        // "3.50" with count 2 adds 7.0, and a second row priced "1.25" with count
                        // 4 brings the sum to 12.0.
                        sum = sum+ Double.parseDouble(bean.productPrice)*bean.count;
                    }
                    c.close();
                    // Copied into an effectively final local because the Runnable below can only
                    // capture such variables.
                    final double finalSum = sum;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.setVisibility(View.VISIBLE);
                            // The update and delete callbacks below change beanList and then call
                            // notifyDataSetChanged on this adapter.
                            adapter = new CartAdapter(mActivity, beanList);
                            //自定义footerview
                            LinearLayout footView = new LinearLayout(mActivity);
                            footView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                            footView.setGravity(Gravity.CENTER);
                            Button update = new Button(mActivity);
                            update.setText("更新購物車");
                            update.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                            update.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cart_tips_layout.setVisibility(View.VISIBLE);
                                    cart_tips_info.setText("Cart updated.");
                                    Toast.makeText(mActivity,"update",Toast.LENGTH_SHORT).show();
                                    // newSum counts only the rows that keep a positive count. Both
                                    // labels are reset each time such a row is seen, so after the
                                    // loop they hold the sum of all kept rows. For example, prices
                                    // 2.00 and 5.00 with fields "3" and "0" keep the first row
                                    // (6.0) and delete the second. If every row is deleted, the
                                    // labels are left unchanged and the scroll view is hidden.
                                    double newSum = 0;
                                    // Each row's count field is read from its laid-out view.
                                    // findViewByPosition returns null for a row that is not laid
                                    // out. An empty field or a value of zero or less deletes the
                                    // row. A positive value stores the new count and adds the row
                                    // to the subtotal. position is the row's place in the list as
                                    // laid out, which runs ahead of i once a row is removed.
                                    int position = 0;
                                    for (int i = 0; i < beanList.size(); i++, position++) {
                                        EditText editText = (EditText)cart_list.getLayoutManager().findViewByPosition(position).findViewById(R.id.cart_item_count);
                                        Log.i("ORM", "onClick: count"+editText.getText());
                                        if (editText.getText().length() == 0){
                                            // update database
                                            db.delete(TB_NAME, "userId="+userId+" and productId="+beanList.get(i).productId, null);
                                            // update beanlist
                                            beanList.remove(i);
                                            // Stepping i back makes the next pass read the row
                                            // that shifted into index i. position still grows by
                                            // one each pass.
                                            i--;
                                            if (beanList.size()==0){
                                                //set tip visible
                                                cart_tips.setVisibility(View.VISIBLE);
                                                //setscrollview did not visible
                                                scrollView.setVisibility(View.GONE);
                                            }
                                            // The host is told after every deletion: cartIsNull
                                            // once the list is empty, cartIsNotNull otherwise.
                                            CartFragmentListener listener = (CartFragmentListener) mActivity;
                                            if (listener != null && beanList.size() == 0){
                                                listener.cartIsNull();
                                            } else if (listener != null){
                                                listener.cartIsNotNull();
                                            }
                                        }else{
                                            // Text that is not an integer, such as "2.5", makes
                                            // parseInt throw here.
                                            if (Integer.parseInt(editText.getText().toString())<= 0){
                                                // update database
                                                db.delete(TB_NAME, "userId="+userId+" and productId="+beanList.get(i).productId, null);
                                                // update beanlist
                                                beanList.remove(i);
                                                i--;
                                                if (beanList.size()==0){
                                                    //set tip visible
                                                    cart_tips.setVisibility(View.VISIBLE);
                                                    //setscrollview did not visible
                                                    scrollView.setVisibility(View.GONE);
                                                }
                                                CartFragmentListener listener = (CartFragmentListener) mActivity;
                                                if (listener != null && beanList.size() == 0){
                                                    listener.cartIsNull();
                                                } else if (listener != null){
                                                    listener.cartIsNotNull();
                                                }
                                            }else{
                                                // A positive count goes into both the bean and the
                                                // table row, matched on userId and productId.
                                                int count = Integer.parseInt(editText.getText().toString());
                                                //update beanlist
                                                beanList.get(i).count = count;
                                                //update database
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("count",count);
                                                db.update(TB_NAME,contentValues,"userId="+userId+" and productId="+beanList.get(i).productId,null);
                                                //update subtotal
                                                newSum = newSum + Double.parseDouble(beanList.get(i).productPrice)*beanList.get(i).count;
                                                cart_subTotal.setText("$"+Utils.getPrice(newSum));
                                                cart_total.setText("$"+Utils.getPrice(temp_fees+newSum));
                                            }
                                        }
                                    }
                                    // The adapter is refreshed once, after every row has been
                                    // checked.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            footView.setPadding(20,10,20,10);
                            footView.addView(update);
                            adapter.setFootView(footView);
                            cart_list.setAdapter(adapter);
                            adapter.setOnItemDeleteListener(new CartAdapter.ItemDeleteListener() {
                                @Override
                                public void OnItemDelete(int position) {
                                    cart_tips_layout.setVisibility(View.VISIBLE);
                                    cart_tips_info.setText("\"" + beanList.get(position).productName + "\" removed.");

                                    //update database
                                    db.delete(TB_NAME, "userId="+userId+" and productId="+beanList.get(position).productId,null);
                                    // update beanlist
                                    beanList.remove(position);
                                    // Rebuilds the subtotal from every remaining row rather than
                                    // subtracting the removed one. For example, rows 4.00 × 2 and
                                    // 1.50 × 1 give 9.5. cartIsNotNull is called once for each
                                    // remaining row inside the loop.
                                    double newSum = 0;
                                    // update subtotal
                                    if (beanList.size()>0){
                                        for (int i = 0; i < beanList.size(); i++) {
                                            double count = beanList.get(i).count;
                                            newSum = newSum+Double.parseDouble(beanList.get(i).productPrice)*count;
                                            cart_subTotal.setText("$"+Utils.getPrice(newSum));
                                            cart_total.setText("$"+Utils.getPrice(temp_fees+newSum));
                                            CartFragmentListener listener = (CartFragmentListener) mActivity;
                                            if (listener != null){
                                                listener.cartIsNotNull();
                                            }
                                        }
                                    }
                                    else {
                                        //set tip visible
                                        cart_tips.setVisibility(View.VISIBLE);
                                        //setscrollview did not visible
                                        scrollView.setVisibility(View.GONE);
                                        CartFragmentListener listener = (CartFragmentListener) mActivity;
                                        if (listener != null){
                                            listener.cartIsNull();
                                        }
                                    }
                                    //update adapter
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            adapter.setOnItemDetailsClickListener(new CartAdapter.ItemDetailsClickListener() {
                                @Override
                                public void OnItemDetails(int position) {
                                    CartFragmentListener listener = (CartFragmentListener) mActivity;
                                    if (listener != null){
                                        listener.toProductDetailsFromCart(beanList.get(position).productId);
                                    }
                                }
                            });
                            // The first totals come from the sum computed while reading the rows.
                            cart_subTotal.setText("$"+Utils.getPrice(finalSum));
                            cart_total.setText("$"+Utils.getPrice(finalSum+temp_fees));
                            String url = "https://shop.example/app/app-get-woocommerce/";
                            // The user id is sent again as a userid= parameter. The reply is
                            // expected to hold a "shipping" array whose entries carry a "name".
                            new JSONResponse(mActivity, url, "userid="+sp.getInt("user_id", 0), new JSONResponse.onComplete() {
                                @Override
                                public void onComplete(JSONObject json) {
                                    try {
                                        JSONArray shipping_arr = json.getJSONArray("shipping");
                                        for (int i = 0; i < shipping_arr.length(); i++) {

                                            RadioButton radioButton = new RadioButton(mActivity);
                                            try {
                                                radioButton.setText(shipping_arr.getJSONObject(i).get("name").toString());
                                                // The button's id equals its index, and the change
                                                // listener relies on this to read the matching array
                                                // entry.
                                                radioButton.setId(i);
                                                cart_fees.addView(radioButton);
                                                // select the first shipping option by default
                                                if (i == 0){
                                                    shipping_check = shipping_arr.getJSONObject(i).get("name").toString();
                                                    cart_fees.check(i);
                                                    check_position = i;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                           }
                                        final JSONArray finalShipping_arr = shipping_arr;
                                        cart_fees.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                                //update shipping name
                                                try {
                                                    // The checked button's id is its array index, so it
                                                    // selects the matching shipping entry. i is that
                                                    // same id.
                                                    shipping_check = finalShipping_arr.getJSONObject(radioGroup.getCheckedRadioButtonId()).getString("name");
                                                    check_position = i;
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    });
                }else {
                    // 本地为空
                    c.close();
                    db.close();
                    dbOpenHelper.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.setVisibility(View.GONE);
                            cart_tips.setVisibility(View.VISIBLE);
                        }
                    });
                }
                //添加点击监听
                cart_toshop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mActivity,"回到商店",Toast.LENGTH_SHORT).show();
                        CartFragmentListener listener = (CartFragmentListener) mActivity;
                        if (listener != null){
                            listener.toShop();
                        }
                    }
                });
                settle_accounts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CartFragmentListener listener = (CartFragmentListener) mActivity;
                        if (listener != null){
                            // Passes the chosen shipping index. It is 0 when the first option is
                            // chosen or when no shipping list has loaded.
                            listener.toSettleAccount(check_position);
                        }
                    }
                });
            }
            }.start();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every cast to CartFragmentListener in this class uses this context.
        mActivity = context;
    }

    /**
     * Implemented by the host. toSettleAccount receives the chosen shipping index, cartIsNull and
     * cartIsNotNull follow a removal, and toProductDetailsFromCart receives a product id.
     */
    public interface CartFragmentListener{
      void toSettleAccount(int position);
      void toShop();
      void cartIsNull();
      void cartIsNotNull();
      void toProductDetailsFromCart(int productId);
    }

}

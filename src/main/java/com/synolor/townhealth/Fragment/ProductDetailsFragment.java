/*
 * Shows one product, fetched by the "ID" argument, with its image, name, prices and an HTML
 * description, and lets the user pick a quantity and add it to a local SQLite cart table keyed by
 * user and product. onAttach stores the context and asks the host to show its top bar;
 * onCreateView inflates the layout, hides the content, and posts the id. The response callback
 * fills the views and then wires add-to-cart, go-to-cart and the quantity buttons, so none of them
 * react until the product has loaded. Adding an item already in the cart raises its stored count
 * instead of adding a second row. The host activity must implement ProductDetailsFragmentListener,
 * because the context is cast to it directly.
 */
package com.synolor.townhealth.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synolor.townhealth.Custom.MyJSInterface;
import com.synolor.townhealth.Custom.MyWebViewClient;
import com.synolor.townhealth.Helper.DBOpenHelper;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsFragment extends Fragment{
    /**
     * Checked at the top of onCreateView so an already built layout can be returned instead of
     * inflating again.
     */
    private View view;
    private Context mActivity;
    private ImageView shopping_item_image;
    private TextView shopping_item_name,shopping_item_price,shopping_item_regprice,
            shopping_item_tips,shopping_item_reduce,shopping_item_plus;
    private Button shopping_item_addtocart,shopping_item_tocart;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private EditText shopping_item_count;
    private LinearLayout shopping_item_desc_part,shopping_item_tips_layout;
    private WebView shopping_item_webview;
    private SharedPreferences sp;
    private Handler mHandler = new Handler();
    /*Data and Table*/
    private String DB_NAME = "TownHealth.db";
    private String TB_NAME = "tb_cart";
    private String URL = "https://clinic.example/app/app-get-products/";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /**判断是否已有布局可以直接使用*/
        if (view != null) {
            //判断是否有父节点
            ViewGroup parent = (ViewGroup) view.getParent();
            // A View can have only one parent, so it is detached from the old container before
            // being returned to be attached again.
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        /**初始化布局*/
        View view = inflater.inflate(R.layout.fragment_product_details, null);
        shopping_item_image = view.findViewById(R.id.shopping_item_image);
        shopping_item_name = view.findViewById(R.id.shopping_item_name);
        shopping_item_price = view.findViewById(R.id.shopping_item_price);
        shopping_item_addtocart = view.findViewById(R.id.shopping_item_addtocart);
        progressBar = view.findViewById(R.id.progressBar);
        scrollView = view.findViewById(R.id.scrollView);
        // Content stays hidden until the response arrives and is made visible at the start of the
        // callback.
        scrollView.setVisibility(View.GONE);
        shopping_item_reduce = view.findViewById(R.id.shopping_item_reduce);
        shopping_item_plus = view.findViewById(R.id.shopping_item_plus);
        shopping_item_count = view.findViewById(R.id.shopping_item_count);
        shopping_item_desc_part = view.findViewById(R.id.shopping_item_desc_part);
        shopping_item_webview = view.findViewById(R.id.shopping_item_webview);
        shopping_item_tips_layout = view.findViewById(R.id.shopping_item_tips_layout);
        shopping_item_tips = view.findViewById(R.id.shopping_item_tips);
        shopping_item_tocart = view.findViewById(R.id.shopping_item_gotocart);
        shopping_item_regprice = view.findViewById(R.id.shopping_item_regprice);
        sp = mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        //尋找產品
        int id = getArguments().getInt("ID");
        new JSONResponse(mActivity,URL, "id="+id,new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                try {
                    scrollView.setVisibility(View.VISIBLE);
                    // Only the first product and its first image are used.
                    final JSONObject product = json.getJSONArray("products").getJSONObject(0);
                    final JSONArray imgArr = product.getJSONArray("image");
                    if(mActivity != null) {
                        //把数据设置进去
                        Picasso.get().load(imgArr.getString(0)).into(shopping_item_image);
                        shopping_item_name.setText(product.getString("name"));
                        shopping_item_price.setText("$"+ Utils.getPrice(Double.parseDouble(product.get("price").toString())));
                        // The regular price appears struck through only when it differs from the
                        // price: price 80 and regprice 100 show "$"+getPrice(80) with a
                        // crossed-out "$"+getPrice(100) beside it.
                        if(Double.parseDouble(product.get("price").toString()) != Double.parseDouble(product.get("regprice").toString())){
                            shopping_item_regprice.setVisibility(View.VISIBLE);
                            shopping_item_regprice.setText("$"+Utils.getPrice(Double.parseDouble(product.get("regprice").toString())));
                            shopping_item_regprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        progressBar.setVisibility(View.GONE);
                        // The description is passed through Utils.formatHTML with 18 and loaded
                        // with a null base URL.
                        shopping_item_webview.loadDataWithBaseURL(null, Utils.formatHTML(product.getString("desc"),18), "text/html", "UTF-8", null);
                        WebSettings ws =  shopping_item_webview.getSettings();
                        ws.setJavaScriptEnabled(true);//让WebView能够执行javaScript
                        ws.setLoadsImagesAutomatically(true);//让WebView支持可以执行图片
                        ws.setSupportZoom(true);//支持缩放
                        // Page scripts can call the MyJSInterface object under the name
                        // "imagelistener", which needs the JavaScript setting enabled just above.
                        shopping_item_webview.addJavascriptInterface(new MyJSInterface(mActivity), "imagelistener");//添加js监听 这样html就能调用客户端
                        shopping_item_webview.setWebViewClient(new MyWebViewClient());
                    }
                    //添加到数据库的方法
                    shopping_item_addtocart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DBOpenHelper helper = new DBOpenHelper(mActivity,DB_NAME,null,1);
                            final SQLiteDatabase db = helper.getWritableDatabase();
                            // Looks up the existing cart row for this user and product; its row
                            // count decides between insert and update.
                            final Cursor c = db.query(TB_NAME,null,"userId="+sp.getInt("user_id",0)+" and productId="+id,null,null,null,null);
                            ContentValues contentValues = new ContentValues();
                            // The quantity field must be non-empty and greater than 0; otherwise
                            // the failure branch below closes the database and shows an error
                            // toast.
                            if(shopping_item_count.length() != 0 && Integer.parseInt(shopping_item_count.getText().toString())>0){
                                // First add for this user and product inserts a full row with
                                // details taken from the response.
                                if(c.getCount() == 0){
                                    if (contentValues != null)
                                        contentValues.clear();
                                    try {
                                        // productId is stored from the response's "ID" while
                                        // lookups use the argument id, so the two match only when
                                        // the server returns the requested product.
                                        contentValues.put("productId",product.getInt("ID"));
                                        contentValues.put("productName", product.getString("name"));
                                        contentValues.put("productPrice",product.get("price").toString());
                                        contentValues.put("productRegprice",product.get("regprice").toString());
                                        contentValues.put("productImg",imgArr.getString(0));
                                        contentValues.put("userId",sp.getInt("user_id",0));
                                        contentValues.put("count",Integer.parseInt(shopping_item_count.getText().toString()));
                                        db.insert(TB_NAME,null,contentValues);
                                        Toast.makeText(mActivity,"成功添加到購物車,數量為："+Integer.parseInt(shopping_item_count.getText().toString()),Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else{
                                    if (contentValues != null){
                                        contentValues.clear();
                                    }
                                    int count = 0;
                                    // moveToFirst guards the read, leaving count at 0 if the
                                    // cursor has no row.
                                    if(c.moveToFirst()) {
                                         count = c.getInt(c.getColumnIndex("count"));
                                    }
                                    Toast.makeText(mActivity,"成功添加到購物車,數量為："+(Integer.parseInt(shopping_item_count.getText().toString())+count),Toast.LENGTH_SHORT).show();

                                    // The entered amount is added to the stored count: 2 already
                                    // in the cart plus 3 entered stores and shows 5.
                                    contentValues.put("count",Integer.parseInt(shopping_item_count.getText().toString())+count);
                                    db.update(TB_NAME,contentValues,"productId="+id+" and userId="+sp.getInt("user_id",0), null);
                                }
                                // Cursor, database and helper are closed on both branches before
                                // the host is notified.
                                c.close();
                                db.close();
                                helper.close();
                                // Tells the host the cart now has items.
                                ProductDetailsFragment.ProductDetailsFragmentListener pdfl = (ProductDetailsFragment.ProductDetailsFragmentListener) mActivity;
                                if(pdfl != null){
                                    pdfl.cartIsNotNull();
                                }
                                shopping_item_tips_layout.setVisibility(View.VISIBLE);
                                shopping_item_tips.setText("\""+shopping_item_name.getText().toString()+"\" has been added to your cart.");
                                // The go-to-cart button is only wired after the first successful
                                // add.
                                shopping_item_tocart.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ProductDetailsFragment.ProductDetailsFragmentListener pdfl = (ProductDetailsFragment.ProductDetailsFragmentListener) mActivity;
                                        if(pdfl != null){
                                            pdfl.toCart();
                                        }
                                    }
                                });
                            }
                            else{
                                c.close();
                                db.close();
                                helper.close();
                                Toast.makeText(mActivity,"添加到購物車失敗，請輸入正確的數量",Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                } catch (JSONException e) {
                    // On a JSON error the add-to-cart button stays unwired, but the quantity
                    // buttons below are still set because they sit outside this try.
                    e.printStackTrace();
                }

            //数量的加减方法
            shopping_item_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An emptied field counts as 0.
                    int num = shopping_item_count.length() == 0 ? 0 : Integer.parseInt(shopping_item_count.getText().toString());
                    // Keeps the quantity at least 1: 5 becomes 4, while 1, 0 or an empty field
                    // becomes 1.
                    if(num>1){
                        shopping_item_count.setText(num-1 + "");}
                    else{
                        shopping_item_count.setText(1 + "");
                    }
                }
            });
            shopping_item_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Increments with an empty field read as 0, so the first press gives 1.
                    int num = shopping_item_count.length() == 0 ? 0 : Integer.parseInt(shopping_item_count.getText().toString());
                    shopping_item_count.setText(num+1+"");
                }
            });
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
        // The host must implement ProductDetailsFragmentListener or this cast throws; showTopBar
        // runs on every attach.
        ProductDetailsFragment.ProductDetailsFragmentListener pdfl = (ProductDetailsFragment.ProductDetailsFragmentListener) mActivity;
        if(pdfl != null){
            pdfl.showTopBar();
            Log.i("ORM", "onAttach: ================");
        }
    }


    /**
     * Callbacks the host activity provides: showing its top bar, opening the cart, and learning
     * that the cart now has items.
     */
    public interface ProductDetailsFragmentListener{
        public void showTopBar();
        public void toCart();
        public void cartIsNotNull();
    }

}

/*
 * Lays out products two to a row in a RecyclerView, with an optional header and footer view. It
 * also lets the user add a product to a cart kept in SQLite. Each normal row maps to a pair of
 * products. Each ProductHolder creates its click listeners once, and onBindViewHolder puts the
 * current product indexes into them and into the two halves' tags. An add-to-cart tap inserts or
 * increments the cart row for that product and the stored user id, then tells the host context.
 * Item taps and cart-link taps go to the callbacks set through the setters.
 */
package com.synolor.townhealth.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synolor.townhealth.Bean.ProductBean;
import com.synolor.townhealth.Helper.DBOpenHelper;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductHolder> {

    private Context context;
    private List<ProductBean> productBeanList;

    /**
     * Read for the user_id key, default 0, which every cart query, insert and update uses to scope
     * its rows.
     */
    private SharedPreferences sp;

    public ProductsAdapter(Context context, List<ProductBean> productBeanList) {
        this.context = context;
        this.productBeanList = productBeanList;

        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    //item的点击事件
    private OnItemClickListener onItemClickListener;
    /**
     * Receives the product's index in productBeanList, read from the tag of the half that was
     * tapped.
     */
    public interface OnItemClickListener{
        void onItemClick(int id);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    //item的加入购物车点击事件
    private OnToCartClickListener onToCartClickListener;
    /**
     * Called with no arguments when the cart link of either half is tapped.
     */
    public interface OnToCartClickListener{
        void OnToCartClick();
    }
    public void setOnToCartClickListener(OnToCartClickListener onToCartClickListener){
        this.onToCartClickListener = onToCartClickListener;
    }

    /***
     ****
     ****以下为添加头尾的适配器代码
     ****
     */
    private View mHeaderView;
    private View mFooterView;
    //0:头，1:尾 2:普通
    private int TYPE_HEADER = 0;
    private int TYPE_FOOTER = 1;
    private int TYPE_NORMAL = 2;


    //添加头尾
    public void setHeaderView(View view) {
        // Notifying an insertion at row 0 makes the RecyclerView shift the existing rows down by
        // one.
        mHeaderView = view;
        notifyItemInserted(0);
    }

    public void setFooterView(View view) {
        // getItemCount is read after mFooterView is set, so the footer's row is already counted
        // and is the last index. With 5 products and a header, the count becomes 5 and the
        // insertion is at 4.
        mFooterView = view;
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // Rows are ceil(n / 2) product pairs, plus one for the header and one for the footer when
        // present. With 5 products that gives 3 pairs, 4 rows with only a header and 5 with both.
        // An empty list gives 0 pairs.
        return mFooterView == null && mHeaderView == null ? (int) Math.ceil(productBeanList.size() / 2.0) :
                mFooterView == null && mHeaderView != null ? (int) Math.ceil(productBeanList.size() / 2.0) + 1:
                        mFooterView != null && mHeaderView == null ? (int) Math.ceil(productBeanList.size() / 2.0) + 1: (int) Math.ceil(productBeanList.size() / 2.0) + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With neither header nor footer, every row is normal. Otherwise row 0 is the header if
        // one is set, the last row is the footer if one is set, and every other row is a product
        // pair.
        return mHeaderView == null && mFooterView == null ? TYPE_NORMAL :
                position == 0 && mHeaderView != null ? TYPE_HEADER :
                position == getItemCount() - 1 && mFooterView != null ? TYPE_FOOTER : TYPE_NORMAL;
    }


    /***
     ******************************已添加头尾****************************************************
     */

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header and footer rows wrap the single view given to the setters instead of inflating a
        // new one.
        ProductHolder holder;

        //添加尾部
        if(mFooterView != null && viewType == TYPE_FOOTER) {
            holder = new ProductHolder(mFooterView);
            return holder;
        }

        //添加头部
        if(mHeaderView != null && viewType == TYPE_HEADER) {
            holder = new ProductHolder(mHeaderView);
            return holder;
        }

        // Inflating with the parent but without attaching applies the RecyclerView's layout params
        // and leaves adding the view to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_shopping_list, parent, false);
        holder = new ProductHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ProductHolder holder, int position) {

        // Only normal rows bind data, since ProductHolder leaves its fields null for header and
        // footer views. Subtracting one below turns the row into a pair index counted after the
        // header row. Row 1 becomes pair 0 (products 0 and 1), and row 3 becomes pair 2 (products
        // 4 and 5).
        if (getItemViewType(position) == TYPE_NORMAL) {


            // 0  1  2  3
            //   0    1
            position = position - 1;

            //左边（单数的那些）

            //显示商品图片
            Picasso.get()
                    .load(productBeanList.get(position*2).productImg)
                    .resize(200, 200)
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.shopping_item_image);


            //商品名
            holder.shopping_item_name.setText(productBeanList.get(position*2).productName);


            //判断商品原价是否有
            String price = productBeanList.get(position*2).productPrice.equals("") ? "" : "$" + Utils.getPrice(Double.parseDouble(productBeanList.get(position*2).productPrice));
            // An empty price string stays empty. Otherwise the string is parsed as a double and
            // formatted by Utils.getPrice behind a dollar sign, so a non-empty, non-numeric value
            // throws NumberFormatException.
            String regPrice = productBeanList.get(position*2).productRegprice.equals("") ? "" : "$" + Utils.getPrice(Double.parseDouble(productBeanList.get(position*2).productRegprice));

            holder.shopping_item_price.setText(price);
            // Hidden unless this product's regular price shows below, whatever the holder showed
            // before.
            holder.shopping_item_regprice.setVisibility(View.GONE);


            //判断原价和有价是否等同，如果是，不执行一下代码
            if(!price.equals("") && !regPrice.equals("")) {
                // The struck-through regular price shows only when both prices are present and
                // parse to different numbers. A price of 80 with a regular price of 100 shows
                // both. Equal values leave it hidden.
                if (Double.parseDouble(productBeanList.get(position*2).productPrice) != Double.parseDouble(productBeanList.get(position*2).productRegprice)) {

                    holder.shopping_item_regprice.setVisibility(View.VISIBLE);
                    holder.shopping_item_regprice.setText(regPrice);
                    //价格增加横线（为一个符合，setText后再添加才有效，防止重置后被覆盖）
                    holder.shopping_item_regprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    //隐藏原价
                    holder.shopping_item_regprice.setVisibility(View.GONE);
                }
            }

            //添加到购物车按钮的点击监听
            // The button and link start as not added, whatever the holder showed before.
            holder.shopping_item_addtocart.setText("加到購物車");
            holder.shopping_item_addtocart.setTextColor(Color.BLACK);
            holder.shopping_item_tocart.setVisibility(View.GONE);
            // The holder may now show a different product, so the half's single listener gets the
            // product index and the two views it changes on a tap.
            holder.addtoCartOnClickListener1.setPosition(position*2, holder.shopping_item_addtocart, holder.shopping_item_tocart);
            holder.jumptoCartOnClickListener1.setPosition(position*2);
            //item点击事件
            holder.shopping_item_left.setTag(position*2);
            //右边（双数的那些）
            Log.i("ORM", "onBindViewHolder: lx-position:" + position);
            Log.i("ORM", "onBindViewHolder: lx-size:" + productBeanList.size());

            // Index 2·pair+1 past the end means the count is odd and this is the final row. With 5
            // products, pair 2 asks for index 5 while the last index is 4. INVISIBLE keeps the
            // right half's space, so the left half does not widen.
            if((position*2+1) > (productBeanList.size()-1)) {
                // The empty right half takes no taps.
                holder.shopping_item_right.setVisibility(View.INVISIBLE);
                holder.shopping_item_image2.setVisibility(View.GONE);
                holder.shopping_item_name2.setVisibility(View.GONE);
                holder.shopping_item_price2.setVisibility(View.GONE);
                holder.shopping_item_regprice2.setVisibility(View.GONE);
                holder.shopping_item_addtocart2.setVisibility(View.GONE);
            } else {

                // A recycled holder may have hidden these views for an odd last row, so they are
                // shown again here. The regular price is decided below the same way as on the
                // left.
                holder.shopping_item_right.setVisibility(View.VISIBLE);
                holder.shopping_item_image2.setVisibility(View.VISIBLE);
                holder.shopping_item_name2.setVisibility(View.VISIBLE);
                holder.shopping_item_price2.setVisibility(View.VISIBLE);
                holder.shopping_item_addtocart2.setVisibility(View.VISIBLE);

                //显示商品图片
                Picasso.get()
                        .load(productBeanList.get(position*2+1).productImg)
                        .resize(200, 200)
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.shopping_item_image2);


                //商品名
                holder.shopping_item_name2.setText(productBeanList.get(position*2+1).productName);


                //判断商品原价是否有
                price = productBeanList.get(position*2+1).productPrice.equals("") ? "" : "$" + Utils.getPrice(Double.parseDouble(productBeanList.get(position*2+1).productPrice));
                regPrice = productBeanList.get(position*2+1).productRegprice.equals("") ? "" : "$" + Utils.getPrice(Double.parseDouble(productBeanList.get(position*2+1).productRegprice));

                holder.shopping_item_price2.setText(price);
                holder.shopping_item_regprice2.setVisibility(View.GONE);


                //判断原价和有价是否等同，如果是，不执行一下代码
                if(!price.equals("") && !regPrice.equals("")) {
                    if (Double.parseDouble(productBeanList.get(position*2+1).productPrice) != Double.parseDouble(productBeanList.get(position*2+1).productRegprice)) {

                        holder.shopping_item_regprice2.setVisibility(View.VISIBLE);
                        holder.shopping_item_regprice2.setText(regPrice);
                        //价格增加横线（为一个符合，setText后再添加才有效，防止重置后被覆盖）
                        holder.shopping_item_regprice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }else {
                        //隐藏原价
                        holder.shopping_item_regprice2.setVisibility(View.GONE);
                    }
                }

                //添加到购物车按钮的点击监听
                holder.shopping_item_addtocart2.setText("加到購物車");
                holder.shopping_item_addtocart2.setTextColor(Color.BLACK);
                holder.shopping_item_tocart2.setVisibility(View.GONE);
                // The right half's listeners get index 2·pair+1, in step with the tag set below.
                holder.addtoCartOnClickListener2.setPosition(position*2+1, holder.shopping_item_addtocart2, holder.shopping_item_tocart2);

                holder.jumptoCartOnClickListener2.setPosition(position*2+1);

                //item点击事件
                holder.shopping_item_right.setTag(position*2+1);
            }

        } else if(getItemViewType(position) == TYPE_FOOTER) {
            // 尾部无需绑定数据

        } else if(getItemViewType(position) == TYPE_HEADER){
            // 头部也一样
        }

    }


    //点击事件接口
    public interface ProductAdapterListener {
        /**
         * Implemented by the host context. cartIsNotNull is called after every add-to-cart tap has
         * written to the cart table.
         */
        void cartIsNotNull();
    }


    /**
     * Holds both halves of a product row. A holder built on the header or footer view keeps every
     * field null.
     */
    public class ProductHolder extends RecyclerView.ViewHolder {

        //第一件商品

        //商品图片
        private ImageView shopping_item_image;

        //商品名
        private TextView shopping_item_name;

        //现价
        private TextView shopping_item_price;

        //原价
        private TextView shopping_item_regprice;

        //加入购物车按钮
        private Button shopping_item_addtocart;
        //点击到购物车
        private TextView shopping_item_tocart;
        private AddtoCartOnClickListener addtoCartOnClickListener1;
        private JumptoCartOnClickListener jumptoCartOnClickListener1;

        private RelativeLayout shopping_item_left;



        //第二件商品


        //商品图片
        private ImageView shopping_item_image2;

        //商品名
        private TextView shopping_item_name2;

        //现价
        private TextView shopping_item_price2;

        //原价
        private TextView shopping_item_regprice2;

        //加入购物车按钮
        private Button shopping_item_addtocart2;
        //点击到购物车
        private TextView shopping_item_tocart2;
        private AddtoCartOnClickListener addtoCartOnClickListener2;
        private JumptoCartOnClickListener jumptoCartOnClickListener2;

        private RelativeLayout shopping_item_right;


        public ProductHolder(View itemView) {
            super(itemView);

            //判断是否是头尾，如果是就不定义了
            if (itemView == mFooterView ||
                    itemView == mHeaderView) {
                // Header and footer views lack the product view ids, so the lookups below would
                // return null and setting listeners on them would throw.
                return;
            }

            //第一件商品

            //商品图片
            shopping_item_image = itemView.findViewById(R.id.shopping_item_image);
            //商品名
            shopping_item_name = itemView.findViewById(R.id.shopping_item_name);
            //现价
            shopping_item_price = itemView.findViewById(R.id.shopping_item_price);
            //原价
            shopping_item_regprice = itemView.findViewById(R.id.shopping_item_regprice);

            //加入购物车按钮
            shopping_item_addtocart = itemView.findViewById(R.id.shopping_item_addtocart);
            shopping_item_tocart = itemView.findViewById(R.id.shopping_item_tocart);
            // Each half keeps one listener object for the holder's lifetime. Binding only changes
            // its position and target views.
            addtoCartOnClickListener1 = new AddtoCartOnClickListener();
            shopping_item_addtocart.setOnClickListener(addtoCartOnClickListener1);
            jumptoCartOnClickListener1 = new JumptoCartOnClickListener();
            shopping_item_tocart.setOnClickListener(jumptoCartOnClickListener1);

            shopping_item_tocart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onToCartClickListener != null) {
                        onToCartClickListener.OnToCartClick();
                    }
                }
            });

            //item左边
            shopping_item_left = itemView.findViewById(R.id.shopping_item_left);
            // The tag is read at tap time, so the callback gets the product stored by the last
            // bind. Every normal bind sets the left tag.
            shopping_item_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null) {
                        onItemClickListener.onItemClick((Integer)shopping_item_left.getTag());
                    }
                }
            });

            //第二件商品

            //商品图片
            shopping_item_image2 = itemView.findViewById(R.id.shopping_item_image2);
            //商品名
            shopping_item_name2 = itemView.findViewById(R.id.shopping_item_name2);
            //现价
            shopping_item_price2 = itemView.findViewById(R.id.shopping_item_price2);
            //原价
            shopping_item_regprice2 = itemView.findViewById(R.id.shopping_item_regprice2);

            //加入购物车按钮
            shopping_item_addtocart2 = itemView.findViewById(R.id.shopping_item_addtocart2);
            shopping_item_tocart2 = itemView.findViewById(R.id.shopping_item_tocart2);
            addtoCartOnClickListener2 = new AddtoCartOnClickListener();
            shopping_item_addtocart2.setOnClickListener(addtoCartOnClickListener2);
            jumptoCartOnClickListener2 = new JumptoCartOnClickListener();
            shopping_item_tocart2.setOnClickListener(jumptoCartOnClickListener2);

            shopping_item_tocart2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onToCartClickListener != null) {
                        onToCartClickListener.OnToCartClick();
                    }
                }
            });

            //item右边
            shopping_item_right = itemView.findViewById(R.id.shopping_item_right);
            // The right tag is set only when the row has a right product. A row without one leaves
            // this half invisible, so the tap does not reach this listener.
            shopping_item_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null) {
                        onItemClickListener.onItemClick((Integer)shopping_item_right.getTag());
                    }
                }
            });

        }

    }

    //cart数据库名
    private String DB_NAME = "TownHealth.db";

    //cart数据库表名
    private String TB_NAME = "tb_cart";

    //加入购物车的点击事件
    class AddtoCartOnClickListener implements View.OnClickListener {

        /**
         * Index into productBeanList, plus the button and link of the half that was last bound to
         * this listener.
         */
        private int position;
        private TextView toCart;
        private TextView addToCart;

        public void setPosition(int position, TextView addToCart, TextView toCart) {
            this.position = position;
            this.toCart = toCart;
            this.addToCart = addToCart;
        }

        @Override
        public void onClick(View v) {



            // The half is marked as added before the cart row is written.
            toCart.setVisibility(View.VISIBLE);

            //文字颜色修改
            (addToCart).setTextColor(Color.LTGRAY);
            (addToCart).setText("加到購物車 √");


            /**
             * 第一步：获取数据库实例
             * 第二步：判断数据库是否存在userid和productid
             * 第三步：如果不存在，就存进去（构造contentvalue）
             * 第四步（1）：如果存在了（游标不为0），获取数据库当前数量
             * 第四步（2）：加1之后存进去
             */
            //获取数据库实例
            DBOpenHelper helper = new DBOpenHelper(context, DB_NAME, null, 1);
            // A new helper and writable database are opened on each tap, with version 1 passed to
            // DBOpenHelper. All of them are closed before onClick returns.
            SQLiteDatabase db = helper.getWritableDatabase();

            //判断该产品在cart里是否存在
            sp.getInt("user_id", 0);

            // Selects the rows for this product and the current user, with user_id taken from
            // preferences and defaulting to 0.
            Cursor c = db.query(TB_NAME, null,"productId=" +  productBeanList.get(position).productId + " and userId=" + sp.getInt("user_id", 0),null,
                    null, null, null);
            ContentValues contentValues = new ContentValues();

            // With no matching row, a copy of the product's fields is inserted with count 1.
            if(c.getCount() == 0) {
                if (contentValues != null) {
                    contentValues.clear();
                }
                //存进去
                contentValues.put("productId", productBeanList.get(position).productId);
                contentValues.put("productName", productBeanList.get(position).productName);
                contentValues.put("productPrice", productBeanList.get(position).productPrice);
                contentValues.put("productRegprice", productBeanList.get(position).productRegprice);
                contentValues.put("productImg", productBeanList.get(position).productImg);
                contentValues.put("count", 1);
                contentValues.put("userId", sp.getInt("user_id", 0));

                db.insert(TB_NAME, null, contentValues);
                Toast.makeText(context, "成功添加到購物車,數量為：1", Toast.LENGTH_SHORT).show();

            } else {
                if (contentValues != null) {
                    contentValues.clear();
                }

                //数量加1
                int count = 0;
                // With a matching row, the first match's count is read, shown plus one and written
                // back to every matching row, so a count of 2 becomes 3.
                if (c.moveToFirst()) {
                    count = c.getInt(c.getColumnIndex("count"));
                }
                Toast.makeText(context, "成功添加到購物車,數量為：" + (count + 1), Toast.LENGTH_SHORT).show();
                contentValues.put("count", count + 1);
                db.update(TB_NAME, contentValues, "productId=" + productBeanList.get(position).productId + " and userId=" + sp.getInt("user_id", 0), null);
            }


            //将游标和数据库关闭
            c.close();
            // The cursor is closed first, then the database, then the helper that opened it.
            db.close();
            helper.close();



            //活动向片段传递cart数据库是否不为空
            ProductAdapterListener pal = (ProductAdapterListener) context;

            //如果接口实例化成功，就执行接口中的cartIsNotNull()
            if (pal != null) {
                // Runs after every add, whether it inserted a row or raised a count. The context
                // must implement ProductAdapterListener, or the cast above throws
                // ClassCastException.
                pal.cartIsNotNull();
            }


        }

    }

    //点击到购物车
    class JumptoCartOnClickListener implements View.OnClickListener {

        private int position;


        public void setPosition(int position) {
            this.position = position;

        }

        @Override
        public void onClick(View v) {


        }

    }


}

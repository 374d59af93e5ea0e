/*
 * Builds a checkout screen in three parts: a billing form, an order summary read from the local
 * cart table, and a payment-method picker with a pay button. A server response fills the form and
 * supplies the shipping options. A second request fills the country spinner, and each country
 * selection starts a third request that fills either a state spinner or a free-text state field.
 * The listeners leave the chosen country, state, shipping option and payment method in shared
 * fields. The pay button reads those fields together with the form text, and the cart rows are
 * kept in beanList.
 */
package com.synolor.townhealth.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.synolor.townhealth.Bean.AddressBean;
import com.synolor.townhealth.Bean.ProductBean;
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
 * Fragment whose host context is kept in mActivity from onAttach. Every request callback and the
 * cart query rely on that context.
 */
public class AddressFragment extends Fragment {

    /**
     * Billing form inputs. address_state_2 is the free-text state field, shown only when the
     * chosen country returns no states.
     */
    private EditText address_firstname,address_lastname,address_company,address_street1,address_street2,address_city,
                     address_state_2,address_postcode,address_phone,address_email;
    /**
     * Labels whose text gets a red asterisk in onCreateView; those marked fields are the ones the
     * pay button requires.
     */
    private TextView address_firstname_title,address_lastname_title,address_country_title,address_street_title,address_city_title,
                     address_state_title,address_postcode_title,address_phone_title,address_email_title;
    /**
     * address_country lists country full names and address_state lists state full names; the short
     * names are kept in parallel arrays.
     */
    private Spinner address_country,address_state;
    private RadioGroup radioGroup;
    private TextView paypal_desc,wechat_desc,unionpay_desc,to_login;
    private RadioButton paypal,wechat,unionPay;
    private Button go_topay;
    private LinearLayout address_your_order,login_tips;
    /**
     * Short codes from the country and state lists. The spinner listeners write them and the pay
     * button reads them; both stay empty until a selection is reported.
     */
    private String Your_country="",Your_state="";
    /**
     * Set in onAttach, which runs before onCreateView, so getSharedPreferences and the requests
     * can use it.
     */
    private Context mActivity;
    /**
     * Database file and cart table read for the order summary; rows are filtered by userId.
     */
    private String DB_NAME="TownHealth.db";
    private String TB_NAME="tb_cart";
    /**
     * Returns the country list under "address"; with a country query parameter it returns that
     * country's states in the same shape.
     */
    private String ADDRESS_URL="https://shop.example/app/app-get-address/";
    /**
     * Returns the user's billing fields and a "shipping" array of options, requested with the user
     * id as the parameter string.
     */
    private String BILLING_URL="https://shop.example/app/app-get-woocommerce/";
    /**
     * True when the state comes from the state spinner. False means the pay button rereads the
     * free-text state field.
     */
    private boolean hasState=false;
    /**
     * Payment method code, "paypal" until the payment radio group reports another choice.
     */
    private String method ="paypal";
    /**
     * Read from preferences; 0 stands for no stored user and makes the login tips visible.
     */
    private int userid;
    private SharedPreferences sp;
    /**
     * Name of the chosen shipping option; it stays "" when no option index matches check_shipping.
     */
    private String shipping_check="";
    /**
     * Index of the shipping option to preselect, taken from the fragment arguments and updated
     * when the user picks another option.
     */
    private int check_shipping=0;
    private ProgressBar progressBar;
    /**
     * Cart rows of the current user, filled while the order summary is built and logged by the pay
     * button.
     */
    final List<ProductBean> beanList =new ArrayList<>();

    /**
     * Implemented by the host activity so the login link can hand control back to it.
     */
    public interface AddressFragmentListener{
        void toLogin();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root layout parameters are not applied here.
        View view=inflater.inflate( R.layout.fragment_address,null );

        //login tips
        login_tips=view.findViewById( R.id.login_tips );
        to_login=view.findViewById( R.id.to_login );

        //billing_details
        address_firstname_title=view.findViewById( R.id.address_firstname_title );
        address_lastname_title=view.findViewById( R.id.address_lastname_title );
        address_country_title=view.findViewById( R.id.address_country_title );
        address_street_title=view.findViewById( R.id.address_street_title );
        address_city_title=view.findViewById( R.id.address_city_title );
        address_state_title=view.findViewById( R.id.address_state_title );
        address_postcode_title=view.findViewById( R.id.address_postcode_title );
        address_phone_title=view.findViewById( R.id.address_phone_title );
        address_email_title=view.findViewById( R.id.address_email_title );

        // Html.fromHtml renders the "*" in red after each label text, marking the field as
        // required.
        address_firstname_title.setText( Html.fromHtml( String.format("名字 <font color=\"#ff0000\">%s</font>","*") ));
        address_lastname_title.setText( Html.fromHtml( String.format("姓氏 <font color=\"#ff0000\">%s</font>","*") ) );
        address_country_title.setText( Html.fromHtml( String.format("地方 <font color=\"#ff0000\">%s</font>","*") ) );
        address_street_title.setText( Html.fromHtml( String.format("Street address <font color=\"#ff0000\">%s</font>","*") ) );
        address_city_title.setText( Html.fromHtml( String.format("Town / City <font color=\"#ff0000\">%s</font>","*") ) );
        address_state_title.setText( Html.fromHtml( String.format("省 / 地區 <font color=\"#ff0000\">%s</font>","*") ) );
        address_postcode_title.setText( Html.fromHtml( String.format("郵編 / ZIP <font color=\"#ff0000\">%s</font>","*") ) );
        address_phone_title.setText( Html.fromHtml( String.format("電話 <font color=\"#ff0000\">%s</font>","*") ) );
        address_email_title.setText( Html.fromHtml( String.format("電子郵件 <font color=\"#ff0000\">%s</font>","*") ) );

        address_firstname=view.findViewById( R.id.address_firstname );
        address_lastname=view.findViewById( R.id.address_lastname );
        address_company=view.findViewById( R.id.address_company );
        address_country=view.findViewById( R.id.address_country );
        address_street1=view.findViewById( R.id.address_street1 );
        address_street2=view.findViewById( R.id.address_street2 );
        address_city=view.findViewById( R.id.address_city );
        address_state=view.findViewById( R.id.address_state );
        address_state_2=view.findViewById( R.id.address_state_2 );
        address_postcode=view.findViewById( R.id.address_postcode );
        address_phone=view.findViewById( R.id.address_phone );
        address_email=view.findViewById( R.id.address_email );

        // Utils.setHintSize is given a size of 15 for both street hints.
        address_street1.setHint(Utils.setHintSize("House number and street name",15));
        address_street2.setHint(Utils.setHintSize("Apartment,suite,unit etc.(optional)",15));

        //address_you_order
        progressBar=view.findViewById( R.id.progressBar );
        address_your_order=view.findViewById( R.id.address_your_order );

        //payment_method
        radioGroup=view.findViewById( R.id.radioGroup );
        paypal=view.findViewById( R.id.paypal );
        wechat=view.findViewById( R.id.wechat );
        unionPay=view.findViewById( R.id.unionpay );
        paypal_desc=view.findViewById( R.id.paypal_desc );
        wechat_desc=view.findViewById( R.id.wechat_desc );
        unionpay_desc=view.findViewById( R.id.unionpay_desc );
        go_topay=view.findViewById( R.id.go_topay );

        // Preferences are read here, so mActivity must already be set by onAttach. A missing
        // "user_id" key gives 0.
        sp=mActivity.getSharedPreferences( "UserInfo", Context.MODE_PRIVATE );
        userid=sp.getInt( "user_id",0 );

        // Runs after every view reference above is assigned, because initView touches them all.
        initView();

        return view;
    }

    /**
     * Wires the screen: login tips, the billing request (which chains the country and state
     * requests and builds the order summary), and the payment and pay-button listeners.
     */
    private void initView() {

        login_tips.setVisibility( View.GONE );
        // The tips are hidden first and shown only for user 0. Only in that case does the login
        // link get a listener.
        if (userid==0){
            login_tips.setVisibility( View.VISIBLE );
            to_login.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cast throws ClassCastException if the host context does not implement
                    // AddressFragmentListener. The null check covers only a context that was never
                    // attached.
                    AddressFragmentListener afl=(AddressFragmentListener) mActivity;
                    if (afl!=null){
                        afl.toLogin();
                    }
                }
            } );
        }else{
            login_tips.setVisibility( View.GONE );
        }

        // Hidden again once the country adapter is set, or once a state list or the empty-state
        // case has been handled.
        progressBar.setVisibility( View.VISIBLE );

        // check_shipping stays 0 when there are no arguments or the key is missing, so the first
        // shipping option is preselected.
        Bundle bundle=getArguments();
        if (bundle!=null){
            check_shipping=bundle.getInt( "check_shipping",0 );
        }

        // Everything that needs billing data runs inside this callback. That includes the country
        // request and the cart summary, so both wait for this response.
        new JSONResponse( mActivity, BILLING_URL, "userid=" + userid, new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {

                Log.i( "ORM", "shipping and billing: "+json.toString() );

                String billing_country="";
                String billing_state="";
                JSONArray shipping_arr=null;

                // The fields are read in order, so a missing key stops at that point. The fields
                // before it keep their text, billing_country and billing_state stay "", and
                // shipping_arr stays null.
                try {
                    address_firstname.setText( json.getString("billing_first_name") );
                    address_lastname.setText( json.getString("billing_last_name") );
                    address_company.setText( json.getString("billing_company") );
                    address_street1.setText( json.getString("billing_address_1") );
                    address_street2.setText( json.getString("billing_address_2") );
                    address_city.setText( json.getString("billing_city") );
                    address_postcode.setText( json.getString("billing_postcode") );
                    address_phone.setText( json.getString("billing_phone") );
                    address_email.setText( json.getString("billing_email") );

                    billing_country=json.getString( "billing_country" );
                    billing_state=json.getString( "billing_state" );

                    shipping_arr=json.getJSONArray( "shipping" );

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Final copies let the nested anonymous listeners read the values captured when
                // this callback ran.
                final String finalBilling_country = billing_country;
                final String finalBilling_state = billing_state;
                final JSONArray finalShipping_arr = shipping_arr;
                // Country list request. It is issued before the cart summary below is built, and
                // its callback fills the country spinner.
                new JSONResponse( mActivity, ADDRESS_URL, new JSONResponse.onComplete() {
                    @Override
                    public void onComplete(JSONObject json) {

                        Log.i( "ORM", "onComplete json-country:" + json.toString() );

                        //country
                        List<AddressBean> addressBeanList=new ArrayList<>();
                        // Each entry's name and fullname go through Utils.NCRdecode. A
                        // JSONException keeps the entries parsed so far.
                        try {
                            JSONArray jsonArray=json.getJSONArray( "address" );
                            for (int i=0; i<jsonArray.length(); i++ ){
                                JSONObject jo=jsonArray.getJSONObject( i );
                                AddressBean addressBean=new AddressBean();
                                addressBean.name= Utils.NCRdecode( jo.getString( "name" ),'a' );
                                addressBean.fullname=Utils.NCRdecode( jo.getString( "fullname" ),'a' );
                                addressBeanList.add( addressBean );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Parallel arrays in which index i of the spinner maps to name[i], the
                        // code stored as Your_country.
                        final String[] name= new String[addressBeanList.size()];
                        final String[] fullname= new String[addressBeanList.size()];
                        for (int i=0; i<addressBeanList.size(); i++){
                            name[i]=addressBeanList.get( i ).name;
                            fullname[i]=addressBeanList.get( i ).fullname;
                        }
                            // The spinner is only set up when a context is present. The progress
                            // bar stays visible otherwise.
                            if (mActivity!=null){
                                final ArrayAdapter<String> adapter=new ArrayAdapter<>( mActivity,
                                        R.layout.support_simple_spinner_dropdown_item,fullname );
                                address_country.setAdapter( adapter );
                                progressBar.setVisibility( View.GONE );
                                // Preselects the country whose name equals billing_country. With a
                                // matching name at index 3, setSelection(3) shows that full name.
                                if (finalBilling_country!=""){
                                    for (int i=0; i<addressBeanList.size(); i++){
                                        if (addressBeanList.get( i ).name.equals( finalBilling_country )){
                                            adapter.notifyDataSetChanged();
                                            address_country.setSelection( i );
                                            Log.i( "ORM", "onComplete country: "+addressBeanList.get( i ).name );
                                        }
                                    }
                                }

                                // The spinner also reports its current selection through this
                                // listener, so the preselected or first country loads its states
                                // without user action.
                                address_country.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                                        // Each country change overwrites Your_country and sends a
                                        // new state request, which rebuilds the state controls.
                                        Your_country=name[position];
                                        Log.i( "ORM", "onComplete country: "+name[position] );

                                        //states
                                        progressBar.setVisibility( View.VISIBLE );
                                        // The short country code is appended as a query parameter.
                                        new JSONResponse( mActivity, ADDRESS_URL + "?country=" + name[position], new JSONResponse.onComplete() {
                                            @Override
                                            public void onComplete(JSONObject json) {
                                                Log.i( "ORM", "onComplete json-states:" + json.toString() );
                                                List<AddressBean> addressBeanList=new ArrayList<>();
                                                try {
                                                    JSONArray jsonArray=json.getJSONArray( "address" );
                                                    for (int i=0; i<jsonArray.length(); i++){
                                                        JSONObject jo=jsonArray.getJSONObject( i );
                                                        AddressBean addressBean=new AddressBean();
                                                        addressBean.name=Utils.NCRdecode(  jo.getString( "name" ),'a' );
                                                        Log.i( "ORM", "onComplete fullname: " + jo.getString( "fullname" ));
                                                        Log.i( "ORM", "onComplete fullname: " + Utils.NCRdecode(jo.getString( "fullname" ),'a') );
                                                        addressBean.fullname=Utils.NCRdecode( jo.getString( "fullname" ),'a' );
                                                        addressBeanList.add( addressBean );
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                //has states
                                                if (addressBeanList.size()>0) {
                                                    address_state_2.setVisibility( View.GONE );
                                                    address_state.setVisibility( View.VISIBLE );

                                                    // Same layout as the country arrays: bname[i] is the
                                                    // code stored as Your_state for position i.
                                                    final String[] bname = new String[addressBeanList.size()];
                                                    final String[] bFullname = new String[addressBeanList.size()];
                                                    for (int i = 0; i < addressBeanList.size(); i++) {
                                                        bname[i]=addressBeanList.get( i ).name;
                                                        bFullname[i]=addressBeanList.get( i ).fullname;
                                                    }
                                                    if (mActivity != null) {
                                                        final ArrayAdapter<String> bAdapter = new ArrayAdapter<>( mActivity,
                                                                R.layout.support_simple_spinner_dropdown_item, bFullname );
                                                        address_state.setAdapter( bAdapter );
                                                        progressBar.setVisibility( View.GONE );
                                                        // Preselects the state whose name equals
                                                        // billing_state, compared against the short codes
                                                        // and not the full names.
                                                        if (finalBilling_state!=""){
                                                            for (int i=0; i<addressBeanList.size(); i++){
                                                                if (addressBeanList.get( i ).name.equals( finalBilling_state )){
                                                                    adapter.notifyDataSetChanged();
                                                                    address_state.setSelection( i );
                                                                }
                                                            }
                                                        }

                                                        // Sets hasState true, so the pay button keeps
                                                        // Your_state instead of reading the text field.
                                                        address_state.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                                                            @Override
                                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                                Your_state = bname[position];
                                                                hasState = true;
                                                            }

                                                            @Override
                                                            public void onNothingSelected(AdapterView<?> parent) {

                                                            }
                                                        } );

                                                    }
                                                }else{
                                                    //has not states
                                                    progressBar.setVisibility( View.GONE );
                                                    // With no states, the text field replaces the
                                                    // spinner and receives billing_state when that value
                                                    // was given.
                                                    address_state.setVisibility( View.GONE );
                                                    address_state_2.setVisibility( View.VISIBLE );
                                                    if (finalBilling_state!=""){
                                                        address_state_2.setText( finalBilling_state );
                                                    }
                                                    // Captures the current text. The pay button rereads
                                                    // the field anyway while hasState is false.
                                                    Your_state=address_state_2.getText().toString();
                                                    hasState=false;
                                                }
                                            }
                                        } );

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                } );
                            }


                    }
                } );


                //"Your Order"
                DBOpenHelper helper=new DBOpenHelper( mActivity, DB_NAME, null, 1 );
                // Runs on the thread that calls this callback, after the country request has been
                // issued.
                SQLiteDatabase db=helper.getWritableDatabase();
                // Selects every cart column for rows whose userId equals the current user id.
                Cursor c=db.query( TB_NAME, null, "userId"+"="+userid,null,null,null,null );
                double sum=0;
                // A recreated view lists the cart afresh.
                beanList.clear();
                // An empty cart adds no summary rows and no shipping choices, but the cursor and
                // database are still closed.
                if (c.getCount()>0){
                    while (c.moveToNext()){
                        ProductBean bean=new ProductBean();
                        bean.productId=c.getInt( c.getColumnIndex( "productId" ) );
                        bean.productName=c.getString( c.getColumnIndex( "productName" ) );
                        bean.productPrice=c.getString( c.getColumnIndex( "productPrice" ) );
                        bean.productRegprice=c.getString( c.getColumnIndex( "productRegprice" ) );
                        bean.productImg=c.getString( c.getColumnIndex( "productImg" ) );
                        bean.count=c.getInt( c.getColumnIndex( "count" ) );
                        beanList.add( bean );

                        // productPrice must parse as a double. For example, rows priced "12.5" × 2
                        // and "3" × 1 give a sum of 28.0.
                        sum +=Double.parseDouble( bean.productPrice )*bean.count;
                    }
                    //Product
                    addSubViewToOrderList( address_your_order, "產品", "總數", R.drawable.shape_bottom_line );
                    // After the header row, each product gets one row. For example, "12.5" × 2
                    // shows its name with " × 2" and the total $ Utils.getPrice(25.0).
                    for (int i=0; i<beanList.size(); i++){
                        String name=beanList.get( i ).productName+" × "+beanList.get( i ).count;
                        String total="$"+Utils.getPrice( Double.parseDouble( beanList.get( i ).productPrice )*beanList.get(i).count);
                        addSubViewToOrderList( address_your_order, name, total, R.drawable.shape_bottom_line );
                    }
                    //subTotal
                    addSubViewToOrderList( address_your_order, "小計", "$"+ Utils.getPrice(sum), R.drawable.shape_bottom_line );

                    //shipping_method
                    final View subView = View.inflate( mActivity, R.layout.item_checkout_order_ship, null );
                    // The shipping block is a separate layout holding a label and a radio group,
                    // filled from the shipping array.
                    TextView order_name = subView.findViewById( R.id.shipping_name );
                    order_name.setText( "運費" );
                    final RadioGroup radioGroup = subView.findViewById( R.id.shipping_radiogroup );

                    // Skipped when the billing response had no readable "shipping" array. A failed
                    // entry gets no button, but the loop goes on.
                    for (int i=0; finalShipping_arr!=null && i< finalShipping_arr.length(); i++){
                        RadioButton radioButton=new RadioButton( mActivity );
                        try {
                            // The option at index check_shipping sets the initial shipping_check.
                            // With check_shipping 1 and three options, the second name is used.
                            if (i==check_shipping) {
                                shipping_check=finalShipping_arr.getJSONObject( i ).get( "name" ).toString();
                            }
                            radioButton.setText( finalShipping_arr.getJSONObject( i ).get( "name" ).toString() );
                            // Each button's id is its array index, so a checked id can be used
                            // directly as an index into finalShipping_arr.
                            radioButton.setId( i );
                            radioGroup.addView( radioButton );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Checks the button whose id equals check_shipping. If no option has that
                    // index, none is checked.
                    radioGroup.check( check_shipping );
                    Log.i( "ORM", "onComplete: shipping_check "+shipping_check );

                    // Stored in the shared fields, so the pay button sees the latest shipping
                    // choice.
                    radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            try {
                                // The checked id is read back from the group and used as an index
                                // into the shipping array.
                                shipping_check=finalShipping_arr.getJSONObject( group.getCheckedRadioButtonId() ).getString( "name" );
                                check_shipping=checkedId;
                                Log.i( "ORM", "onCheckedChanged: shipping_check "+shipping_check+" 被選中" );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } );

                    // Added after the subtotal row. The total row below repeats the cart sum, and
                    // the shipping choice does not change it.
                    subView.setBackgroundResource( R.drawable.shape_bottom_line );
                    address_your_order.addView( subView );

                    //sum
                    addSubViewToOrderList( address_your_order, "總數", "$"+ Utils.getPrice(sum), R.drawable.shape_bg_blank );

                }

                // The cursor is closed before its database, and the database before the helper.
                c.close();
                db.close();
                helper.close();

            }


        } );

        /*select payment_method*/
        radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Matched against the three radio button ids. Any other id leaves method,
                // descriptions and button text unchanged.
                switch (checkedId){
                    case R.id.paypal:
                        paypal_desc.setVisibility( View.VISIBLE );
                        wechat_desc.setVisibility( View.GONE );
                        unionpay_desc.setVisibility( View.GONE );
                        go_topay.setText( "Proceed to PayPal" );
                        // Each branch shows only its own description, sets the button label, and
                        // stores the method code the pay button logs.
                        method="paypal";
                        break;
                    case R.id.wechat:
                        paypal_desc.setVisibility( View.GONE );
                        wechat_desc.setVisibility( View.VISIBLE );
                        unionpay_desc.setVisibility( View.GONE );
                        go_topay.setText( "前往微信支付" );
                        method="wechatpay";
                        break;
                    case R.id.unionpay:
                        paypal_desc.setVisibility( View.GONE );
                        wechat_desc.setVisibility( View.GONE );
                        unionpay_desc.setVisibility( View.VISIBLE );
                        go_topay.setText( "前往銀聯" );
                        method="unionpay";
                        break;
                }
                Log.i( "ORM", "onCheckedChanged: "+method );
            }
        } );

        /*payments*/
        go_topay.setOnClickListener( new View.OnClickListener() {
            // Reads the trimmed form values and the shared selections, logs them, then validates
            // and shows a toast for the outcome.
            @Override
            public void onClick(View v) {

                //Billing address
                String firstname =address_firstname.getText().toString().trim();
                String lastname =address_lastname.getText().toString().trim();
                String company =address_company.getText().toString().trim();
                String street1 =address_street1.getText().toString().trim();
                String street2 =address_street2.getText().toString().trim();
                String city =address_city.getText().toString().trim();
                String postcode =address_postcode.getText().toString().trim();
                String phone =address_phone.getText().toString().trim();
                String email =address_email.getText().toString().trim();
                // Without a state spinner, the current text field overrides any earlier Your_state
                // value.
                if (!hasState){
                    Your_state=address_state_2.getText().toString().trim();
                }

                //Cart items
                for (int i=0; i<beanList.size(); i++){
                    // Logs each cart row's product id and count from beanList.
                    Log.i( "ORM", "onClick res order: "+beanList.get( i ).productId+" "+beanList.get( i ).count );
                }

                Log.i( "ORM", "onClick res shipping: "+firstname+" "+lastname+" "+Your_country+" "+Your_state+" "+company+" "
                        +street1+" "+street2+" "+city+" "+postcode+" "+phone+" "+email+" "+shipping_check+" "+method );

                // Requires word characters, '.', '+' or '-' before '@', then a domain part
                // followed by at least one dot-separated part. A domain with no dot fails.
                String regex="[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";//邮箱正则表达式
                // All nine starred values must be non-empty. Company and the second street line
                // are optional, and the email format is only checked once the others pass.
                if (!firstname.isEmpty() && !lastname.isEmpty() && !Your_country.isEmpty() && !Your_state.isEmpty()
                && !street1.isEmpty() && !city.isEmpty() && !postcode.isEmpty() && !phone.isEmpty() && !email.isEmpty()){
                    if (!email.matches(regex)){
                        Toast.makeText( mActivity, "請輸入正確的電子郵件", Toast.LENGTH_SHORT ).show();
                    }else{
                        Toast.makeText( mActivity, "正在開發中...", Toast.LENGTH_SHORT ).show();
                    }
                }else{
                    Toast.makeText( mActivity, "帶*的不能為空", Toast.LENGTH_SHORT ).show();
                }
            }
        } );


    }

    /**
     * Inflates one two-column row, sets its title, price text and background drawable, and appends
     * it to the given layout in call order.
     */
    private void addSubViewToOrderList(LinearLayout address_your_order, String title, String prise, int background)
    {
        View subView = View.inflate( mActivity, R.layout.item_checkout_order, null );
        TextView order_name = subView.findViewById( R.id.order_name );
        TextView order_total = subView.findViewById( R.id.order_total );
        order_name.setText( title );
        order_total.setText( prise );
        subView.setBackgroundResource( background );
        address_your_order.addView( subView );
    }


    /**
     * Keeps the context, which later casts to AddressFragmentListener and drives every request and
     * inflation in this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
        mActivity=context;
    }

    /**
     * Only logs; the form and summary are built once per view creation and not refreshed on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i( "ORM", "onResume: submit order" );
    }
}

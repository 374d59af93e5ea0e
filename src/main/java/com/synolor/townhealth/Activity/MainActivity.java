/*
 * Main screen of the app: a four-page ViewPager with a bottom navigation bar, plus a FrameLayout
 * overlay where secondary screens are pushed as tagged back-stack fragments. The top bar shows a
 * cart badge counted from the local SQLite cart table for the user id in the "UserInfo"
 * preferences, and the signed-in user's name. A user id of 0 means signed out; it decides whether
 * page 1 is the login page or the account page. Fragments and adapters call back through the
 * listener interfaces to navigate. Each navigation method hides one view and shows the other, and
 * onBackPressed undoes that once the back stack empties. A Tencent push registration sends the
 * device token to the server, and a connectivity receiver re-runs the user setup whenever it
 * fires.
 */
package com.synolor.townhealth.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synolor.townhealth.Adapter.AppointmentAdapter;
import com.synolor.townhealth.Adapter.ProductsAdapter;
import com.synolor.townhealth.Adapter.ReportAdapter;
import com.synolor.townhealth.Adapter.ViewPagerAdapter;
import com.synolor.townhealth.Fragment.AboutUsFragment;
import com.synolor.townhealth.Fragment.AddressFragment;
import com.synolor.townhealth.Fragment.BookingOnlineFragment;
import com.synolor.townhealth.Fragment.CartFragment;
import com.synolor.townhealth.Fragment.ChangeInfoFragment;
import com.synolor.townhealth.Fragment.ConfirmSMSFragment;
import com.synolor.townhealth.Fragment.ContactUsFragment;
import com.synolor.townhealth.Fragment.ForgetPswFragment;
import com.synolor.townhealth.Fragment.HealthInfoFragment;
import com.synolor.townhealth.Fragment.HomeFragment;
import com.synolor.townhealth.Fragment.InformationFragment;
import com.synolor.townhealth.Fragment.LoginFragment;
import com.synolor.townhealth.Fragment.MyAccountFragment;
import com.synolor.townhealth.Fragment.PhotoViewFragment;
import com.synolor.townhealth.Fragment.ProductDetailsFragment;
import com.synolor.townhealth.Fragment.ProductsFragment;
import com.synolor.townhealth.Fragment.QuestionnaireFragment;
import com.synolor.townhealth.Fragment.ReportFragment;
import com.synolor.townhealth.Fragment.ScreeningReportFragment;
import com.synolor.townhealth.Helper.BottomNavigationViewHelper;
import com.synolor.townhealth.Helper.DBOpenHelper;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.NetworkChangeReceiver;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every fragment and adapter navigation callback, so all screen changes go through this
 * activity and its single fragment container, R.id.frameLayout.
 */
public class MainActivity extends AppCompatActivity implements ProductsFragment.ProductFragmentListener,
        ProductDetailsFragment.ProductDetailsFragmentListener, CartFragment.CartFragmentListener,
        LoginFragment.toMyAccountsListener, MyAccountFragment.LoginOutListener,
        MyAccountFragment.ToBookingOnlineListener, AddressFragment.AddressFragmentListener,
        HomeFragment.ToLoginListener, HomeFragment.ToMyAccountListener, ProductsAdapter.ProductAdapterListener,
        MyAccountFragment.ToUpdateInfoListener, HomeFragment.ToAboutUsListener,
        BookingOnlineFragment.ToMyAccountListener, MyAccountFragment.ToQuestionnaireListener,
        AppointmentAdapter.ToMyAccountListener, ReportAdapter.ReportAdapterListener,
        ReportFragment.ReportFragmentListener, ScreeningReportFragment.ScreeningReportFragmentListener,
        ForgetPswFragment.ForgetPswFragmentListener, ConfirmSMSFragment.ConfirmSMSFragmentListener,
        NetworkChangeReceiver.networkChange {
    /**
     * Holds the four main pages, in this order: 0 home, 1 login or account, 2 products, 3 contact.
     * The bottom menu items must follow the same order.
     */
    private ViewPager viewPager;
    /**
     * Last bottom-menu item checked by the page listener; it stays null until the first page
     * change.
     */
    private MenuItem menuItem;
    private BottomNavigationView bottomNavigationView;
    /**
     * "UserInfo" preferences; "user_id" (0 when absent) and "name_zh" drive the signed-in state
     * shown here.
     */
    private SharedPreferences sp;
    /**
     * Cached copy of "user_id"; it is re-read before each use that matters, because login and
     * logout change the preferences.
     */
    private int userId;
    private ImageView Topbar_myaccount, Topbar_shopcart, Topbar_logo;
    private TextView Topbar_shopcart_num, Topbar_username;
    private FrameLayout frameLayout;
    private RelativeLayout Topbar;
    private boolean isFirst;
    private Bundle savedInstanceState;
    /**
     * Database file and table for the local cart; rows are keyed by a userId column, and 0 holds
     * the signed-out cart.
     */
    private String DB_NAME = "TownHealth.db";
    private String TB_NAME = "tb_cart";
    public static String token = "";
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Finds the views, then builds the pager and badge from the stored user before wiring the
     * listeners, so the page listener sees an adapter already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //找控件ID
        viewPager = (ViewPager) findViewById(R.id.vp_content_bottom);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bnv_menu);
        Topbar_myaccount = (ImageView) findViewById(R.id.Topbar_myaccount);
        Topbar_shopcart = (ImageView) findViewById(R.id.Topbar_shopcart);
        Topbar_shopcart_num = (TextView) findViewById(R.id.Topbar_shopcart_num);
        Topbar_logo = (ImageView) findViewById(R.id.Topbar_logo);
        Topbar_username = (TextView) findViewById(R.id.Topbar_username);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        Topbar = (RelativeLayout) findViewById(R.id.Topbar);
        initUser();
        initView();
        setupXinge();
        // While the activity lives, a restored connection refreshes the user state.
        networkChangeReceiver = new NetworkChangeReceiver(this);
        // Registered here and removed in onDestroy, so the receiver lives exactly as long as this
        // activity.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Unregisters the receiver that onCreate registered; skipping this would leak it past the
     * activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();
    }

    /**
     * Connectivity callback: rebuilds the badge, top bar and pager adapter from current
     * preferences and the cart table.
     */
    @Override
    public void refresh() {
        initUser();
    }

    /**
     * Registers this device for push notifications. On success the returned object is the device
     * token, which is posted to the server with the current user id. A signed-out user is sent as
     * userid=0.
     */
    private void setupXinge() {
        XGPushConfig.enableDebug(this, true);
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                Log.i("ORM", "TPush 成功");
                // Read again inside the callback, because registration completes asynchronously
                // and the user may have signed in or out meanwhile.
                userId = sp.getInt("user_id", 0);
                // Posts a form-encoded body of the form "token=<token>&userid=<id>"; the JSON
                // reply is ignored.
                new JSONResponse(getBaseContext(),
                        "https://clinic.example/app/send-notification/",
                        "token=" + o.toString() +
                        "&userid=" + userId,
                        new JSONResponse.onComplete() {
                            @Override
                            public void onComplete(JSONObject json) {
                            }
                        });
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.i("ORM", "TPush 失败，errCode：" + i + ", 错误信息：" + s);
            }
        });
        // Gives the push library this activity as its context, alongside the registration above.
        XGPushManager.setContext(this);
    }

    /**
     * Stores the newest launch intent, so getIntent() no longer returns the one that first created
     * the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Derives the whole signed-in state from preferences and the cart table. It sets the cart
     * badge and icon, the account icon and name, and installs a fresh pager adapter whose page 1
     * is either the account page or the login page. It is also called on every connectivity
     * change. A signed-out user keeps the layout's default account icon and name.
     */
    private void initUser() {
        // Current page plus 3 offscreen pages covers all four pages, so none is destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        userId = sp.getInt("user_id", 0);
        DBOpenHelper helper = new DBOpenHelper(getBaseContext(), DB_NAME, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Selects this user's cart rows; with user id 0 these are the signed-out cart rows.
        Cursor c = db.query(TB_NAME, null,
                "userId=" + userId,
                null, null, null, null);
        // The badge counts rows, one per product line, not the sum of quantities; for example, two
        // products with count 3 each show "2".
        if (c.getCount() > 0) {
            Topbar_shopcart_num.setText(c.getCount() + "");
            Topbar_shopcart.setImageResource(R.drawable.shopping_cart_2_70x70);
        } else {
            Topbar_shopcart_num.setText("");
            Topbar_shopcart.setImageResource(R.drawable.shopping_cart_70x70);
        }
        // A non-zero id is treated as signed in; only then is the account icon and the stored name
        // shown.
        if (userId != 0) {
            Topbar_myaccount.setImageResource(R.drawable.account_2_70x70);
            String user = sp.getString("name_zh", "");
            Topbar_username.setText(user);
            Topbar_username.setVisibility(View.VISIBLE);
            setupViewPager_Login(viewPager);
        } else {
            setupViewPager_notLogin(viewPager);
        }
        // Cursor, database and helper are closed only after the cursor count has been read twice
        // above.
        c.close();
        db.close();
        helper.close();
    }

    /**
     * Wires the top-bar buttons, the bottom menu and the page listener. The logo, account and menu
     * handlers all clear the overlay back stack and return to a pager page.
     */
    private void initView() {
        getWindow().setBackgroundDrawableResource(R.drawable.shape_bg_blank);
        final FragmentManager fm = getSupportFragmentManager();
        Topbar_myaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.setVisibility(View.GONE);
                // popBackStack is asynchronous, so the count stays fixed during the loop; it
                // queues one pop per entry and empties the stack.
                for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
                    fm.popBackStack();
                }
                viewPager.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1, false);
            }
        });
        Topbar_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout.setVisibility(View.GONE);
                for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
                    fm.popBackStack();
                }
                viewPager.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0, false);
            }
        });
        // Turns off the bottom bar's shifting behaviour through the helper, so the items keep a
        // fixed layout.
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        // Menu selection only moves the pager; the checked state of the item is set by
        // onPageSelected below.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                viewPager.setVisibility(View.VISIBLE);
                Topbar.setVisibility(View.VISIBLE);
                for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
                    fm.popBackStack();
                }
                switch (item.getItemId()) {
                    case R.id.item_home:
                        viewPager.setCurrentItem(0, false);
                        frameLayout.setVisibility(View.GONE);
                        break;
                    case R.id.item_myaccount:
                        viewPager.setCurrentItem(1, false);
                        frameLayout.setVisibility(View.GONE);
                        break;
                    case R.id.item_shopping:
                        viewPager.setCurrentItem(2, false);
                        frameLayout.setVisibility(View.GONE);
                        break;
                    case R.id.item_contacts:
                        viewPager.setCurrentItem(3, false);
                        frameLayout.setVisibility(View.GONE);
                        break;
                }
                // Returning false stops the navigation view from marking the item itself; the page
                // listener does it instead. If this returned true, both could fight over the
                // checked item.
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Unchecks the previous item. On the first page change nothing is cached yet, so
                // item 0, checked by default, is unchecked instead.
                if (menuItem != null) {
                    menuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                // Relies on menu index equal to page index; for example, page 2 checks the third
                // menu item, shopping.
                menuItem = bottomNavigationView.getMenu().getItem(position);
                menuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Same as toCart, except that it leaves the top bar's visibility unchanged.
        Topbar_shopcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setVisibility(View.GONE);
                Fragment cf = fm.findFragmentByTag("cart");
                FragmentTransaction ft = fm.beginTransaction();
                if (cf == null) {
                    cf = new CartFragment();
                    ft.replace(R.id.frameLayout, cf, "cart");
                    frameLayout.setVisibility(View.VISIBLE);
                    ft.addToBackStack("cart");
                    ft.commit();
                } else {
                    frameLayout.setVisibility(View.VISIBLE);
                    fm.popBackStack("cart", 0);
                }
            }
        });
    }

    /**
     * Signed-out page set: page 1 is the login screen. A new adapter replaces the old one, so all
     * page fragments are rebuilt.
     */
    private void setupViewPager_notLogin(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment());
        adapter.addFragment(new LoginFragment());
        adapter.addFragment(new ProductsFragment());
        adapter.addFragment(new ContactUsFragment());
        viewPager.setAdapter(adapter);
    }

    /**
     * Signed-in page set: identical to the signed-out set except that page 1 is the account
     * screen.
     */
    private void setupViewPager_Login(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment());
        adapter.addFragment(new MyAccountFragment());
        adapter.addFragment(new ProductsFragment());
        adapter.addFragment(new ContactUsFragment());
        viewPager.setAdapter(adapter);
    }


    //返回键提示框
    private boolean mIsExit;

    /**
     * With an empty overlay back stack, the first back press shows a toast and the second within
     * 500 ms finishes the activity. Returning true in that case consumes the key, so onBackPressed
     * is not reached. With overlay screens open, or for other keys, the default handling runs,
     * which for back leads to onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mIsExit) {
                    finish();
                } else {
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    mIsExit = true;
                    // Re-arms the double-press check after 500 ms, so a slower second press only
                    // shows the toast again.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mIsExit = false;
                        }
                    }, 500);
                }
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Lets the framework pop the top overlay entry first, then fixes the views for what remains on
     * the stack.
     */
    @Override
    public void onBackPressed() {
        // Must run before the checks below, so that the counts and tag lookups reflect the stack
        // after the pop.
        super.onBackPressed();
        FragmentManager fm = getSupportFragmentManager();
        Log.i("ORM", "onBackPressed: " + fm.getBackStackEntryCount());

        // Stack empty: overlay gone, so the pager and top bar come back.
        if ((fm.getBackStackEntryCount() == 0)) {
            frameLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            Topbar.setVisibility(View.VISIBLE);
        } else if(fm.findFragmentByTag("report") != null && fm.getBackStackEntryCount() == 1){
            Log.i("ORM", "onBackPressed: report frament exist");
            Topbar.setVisibility(View.GONE);
        }else if (fm.findFragmentByTag("details") != null) {
            Topbar.setVisibility(View.VISIBLE);
        }else if (fm.findFragmentByTag("cart") != null){
            Topbar.setVisibility(View.VISIBLE);
        }
        // Always restored, because showImages hides the bottom bar while an image is shown.
        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    //跳转至产品详情
    @Override
    public void toProductDetails(int productId) {

        // Opens product details over the current overlay. add keeps the underlying fragment in
        // place beneath it, and each call pushes a new "details" entry without checking for an
        // existing one.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        frameLayout.setVisibility(View.VISIBLE);
        Fragment f = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ID", productId);
        f.setArguments(bundle);
        ft.add(R.id.frameLayout, f, "details");
        ft.addToBackStack("details");
        ft.commit();
        Topbar.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the cart in the overlay. If no "cart" fragment exists, a new one replaces the
     * container and is pushed under the tag "cart". If one exists, the stack is popped back to
     * that entry, with flag 0 so the cart itself stays on top. Most overlay methods below follow
     * this same find-or-pop pattern, each with its own tag.
     */
    @Override
    public void toCart() {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("cart");
        if (cf == null) {
            cf = new CartFragment();
            ft.replace(R.id.frameLayout, cf, "cart");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("cart");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("cart", 0);
        }
        Topbar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens details from the cart; replace swaps the cart view out, while its back-stack entry
     * brings it back on back.
     */
    @Override
    public void toProductDetailsFromCart(int productId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        frameLayout.setVisibility(View.VISIBLE);
        Fragment f = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ID", productId);
        f.setArguments(bundle);
        ft.replace(R.id.frameLayout, f, "details");
        ft.addToBackStack("details");
        ft.commit();

        Topbar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the overlay back stack and returns to the products page, index 2.
     */
    @Override
    public void toShop() {
        FragmentManager fm = getSupportFragmentManager();
        for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
            fm.popBackStack();
        }
        frameLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(2, false);
    }

    /**
     * Opens the address screen. The check value is stored as "check_shipping" only when a new
     * fragment is built; popping back to an existing one keeps its earlier arguments.
     */
    @Override
    public void toSettleAccount(int check) {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("address");
        if (cf == null) {
            cf = new AddressFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("check_shipping", check);
            cf.setArguments(bundle);
            ft.replace(R.id.frameLayout, cf, "address");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("address");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("address", 0);
        }
    }

    /**
     * Resets the badge to the empty-cart icon with no number.
     */
    @Override
    public void cartIsNull() {
        Topbar_shopcart_num.setText("");
        Topbar_shopcart.setImageResource(R.drawable.shopping_cart_70x70);
    }

    /**
     * Called after login. It re-registers push when the stored id is positive, so the server
     * receives the token with the new user id. It then clears the overlay, shows the account
     * screen in the frame, and switches the top bar and pager to the signed-in state. The top bar
     * and pager only change when no "myaccount" fragment was found.
     */
    @Override
    public void toMyAccount() {
        userId = sp.getInt("user_id", 0);
        if (userId > 0) {
            setupXinge();
        }
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        // Queues pops for all entries; because the pops run after this method, the find-by-tag
        // below can still see fragments that are about to be removed.
        for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
            fm.popBackStack();
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("myaccount");
        if (cf == null) {
            cf = new MyAccountFragment();
            ft.replace(R.id.frameLayout, cf, "myaccount");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("myaccount");
            Topbar_myaccount.setImageResource(R.drawable.account_2_70x70);
            String user = sp.getString("name_zh", "");
            Topbar_username.setText(user);
            Topbar_username.setVisibility(View.VISIBLE);
            // Rebuilds the pager so page 1 becomes the account page from now on.
            setupViewPager_Login(viewPager);
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("myaccount", 0);
        }
    }

    /**
     * Opens the password-reset screen in the overlay using the same find-or-pop pattern, with the
     * tag "ForgetPsw".
     */
    @Override
    public void ForgetPsw() {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("ForgetPsw");
        if (cf == null) {
            cf = new ForgetPswFragment();
            ft.replace(R.id.frameLayout, cf, "ForgetPsw");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("ForgetPsw");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("ForgetPsw", 0);
        }
    }

    /**
     * Signs out. It shows the login screen in the overlay and resets the top bar and pager to the
     * signed-out state. It then replaces the signed-out cart rows with a copy of this user's rows
     * and clears all user preferences. The order is required: the query still reads the old user
     * id, and the preferences are cleared only after the copy.
     */
    @Override
    public void LoginOut() {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
            fm.popBackStack();
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("loginOut");
        if (cf == null) {
            cf = new LoginFragment();
            ft.replace(R.id.frameLayout, cf, "loginOut");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("loginOut");
            Topbar_myaccount.setImageResource(R.drawable.account_70x70);
            Topbar_username.setText("");
            Topbar_username.setVisibility(View.GONE);
            setupViewPager_notLogin(viewPager);
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("loginOut", 0);
        }
        // Local reference to the same preferences file; it shadows the field.
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        DBOpenHelper helper = new DBOpenHelper(getBaseContext(), DB_NAME, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Drops any earlier signed-out rows first, so the copy below does not duplicate them.
        db.delete(TB_NAME, "userId=0", null);
        // Still finds the signed-in user's rows, because the preferences are not cleared yet. For
        // example, user 7 with 3 rows leaves 3 new rows with userId 0 and a badge of "3".
        Cursor c = db.query(TB_NAME, null,
                "userId=" + sp.getInt("user_id", 0),
                null, null, null, null);
        if (c.getCount() > 0) {
            Topbar_shopcart_num.setText(c.getCount() + "");
            Topbar_shopcart.setImageResource(R.drawable.shopping_cart_2_70x70);
            // Inserts while iterating a cursor over the same table. The new rows have userId 0, so
            // they fall outside this cursor's userId filter.
            while (c.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("productId", c.getInt(c.getColumnIndex("productId")));
                contentValues.put("productName", c.getString(c.getColumnIndex("productName")));
                contentValues.put("productPrice", c.getString(c.getColumnIndex("productPrice")));
                contentValues.put("productRegprice", c.getString(c.getColumnIndex("productRegprice")));
                contentValues.put("productImg", c.getString(c.getColumnIndex("productImg")));
                contentValues.put("count", c.getInt(c.getColumnIndex("count")));
                contentValues.put("userId", 0);
                db.insert(TB_NAME, null, contentValues);
            }
        } else {
            Topbar_shopcart.setImageResource(R.drawable.shopping_cart_70x70);
            Topbar_shopcart_num.setText("");
        }
        c.close();
        db.close();
        helper.close();
        // Clearing every key sets "user_id" back to 0 for all later reads.
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Opens online booking in the overlay using the tag "Booking".
     */
    @Override
    public void BookingOnline() {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("Booking");
        if (cf == null) {
            cf = new BookingOnlineFragment();
            ft.replace(R.id.frameLayout, cf, "Booking");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("Booking");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("Booking", 0);
        }
    }

    /**
     * Opens the profile edit screen in the overlay using the tag "UpdateInfo".
     */
    @Override
    public void ToUpdateInfo() {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("UpdateInfo");
        if (cf == null) {
            cf = new ChangeInfoFragment();
            ft.replace(R.id.frameLayout, cf, "UpdateInfo");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("UpdateInfo");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("UpdateInfo", 0);
        }
    }

    /**
     * Clears the overlay and shows pager page 1, which holds the login screen when the signed-out
     * adapter is installed.
     */
    @Override
    public void toLogin() {
        FragmentManager fm = getSupportFragmentManager();
        for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
            fm.popBackStack();
        }
        frameLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(1, false);
    }

    /**
     * Shows the filled cart icon, then recounts the current user's rows for the badge; a count of
     * 0 leaves the filled icon with an empty number.
     */
    @Override
    public void cartIsNotNull() {
        Topbar_shopcart.setImageResource(R.drawable.shopping_cart_2_70x70);
        DBOpenHelper helper = new DBOpenHelper(this, DB_NAME, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(TB_NAME, null, "userId=" + sp.getInt("user_id", 0), null, null, null, null);
        if (cursor.getCount() > 0) {
            Topbar_shopcart_num.setText(cursor.getCount() + "");
        } else Topbar_shopcart_num.setText("");
        cursor.close();
        db.close();
        helper.close();
    }

    /**
     * Opens the about screen in the overlay using the tag "Aboutus".
     */
    @Override
    public void toAboutus() {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("Aboutus");
        if (cf == null) {
            cf = new AboutUsFragment();
            ft.replace(R.id.frameLayout, cf, "Aboutus");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("Aboutus");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("Aboutus", 0);
        }
    }

    /**
     * Opens the health-information screen in the overlay using the tag "Healthinfo".
     */
    @Override
    public void toHealthinfo() {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("Healthinfo");
        if (cf == null) {
            cf = new HealthInfoFragment();
            ft.replace(R.id.frameLayout, cf, "Healthinfo");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("Healthinfo");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("Healthinfo", 0);
        }
    }

    /**
     * Opens the information screen in the overlay using the tag "Information".
     */
    @Override
    public void toInformation() {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("Information");
        if (cf == null) {
            cf = new InformationFragment();
            ft.replace(R.id.frameLayout, cf, "Information");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("Information");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("Information", 0);
        }
    }

    /**
     * Opens the questionnaire for one booking. The user, booking and lab ids are passed as
     * arguments only when a new fragment is created.
     */
    @Override
    public void ToQuestionnaire(int userid, int bookingid, int labID) {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = fm.findFragmentByTag("Questionnaire");
        if (cf == null) {
            cf = new QuestionnaireFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("userid", userid);
            bundle.putInt("bookingid", bookingid);
            bundle.putInt("labID", labID);
            cf.setArguments(bundle);
            ft.replace(R.id.frameLayout, cf, "Questionnaire");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("Questionnaire");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("Questionnaire", 0);
        }
    }

    /**
     * Opens the report for one booking, hiding the top bar; onBackPressed keeps it hidden when the
     * stack pops back to this screen.
     */
    @Override
    public void ToReport(int userid, int bookingid, int labID) {
        viewPager.setVisibility(View.GONE);
        Topbar.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = fm.findFragmentByTag("report");
        if (f == null) {
            f = new ReportFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("userid", userid);
            bundle.putInt("bookingid", bookingid);
            bundle.putInt("labID", labID);
            f.setArguments(bundle);
            ft.replace(R.id.frameLayout, f, "report");
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack("report");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack("report", 0);
        }
    }

    /**
     * When the activity is opened from a tapped notification, the push library returns the click
     * result. Its custom content may carry a "viewPager" key whose string value is parsed as a
     * page index; for example {"viewPager":"2"} selects the products page. Malformed JSON is only
     * logged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        XGPushClickedResult clickedResult = XGPushManager.onActivityStarted(this);
        if (clickedResult != null){
            Log.i("ORM", "onResume: clicked result => " + clickedResult.toString());
            String customContent = clickedResult.getCustomContent();
            if (customContent != null && customContent.length() != 0){
                Log.i("ORM", "onResume: customContent onclick => " + customContent);
                try {
                    JSONObject jsonObject = new JSONObject(customContent);
                    // This page jump uses the default smooth scroll, unlike the menu handlers,
                    // which jump without animation.
                    if (!jsonObject.isNull("viewPager")) viewPager.setCurrentItem(Integer.parseInt(jsonObject.getString("viewPager")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Paired with the push library's onActivityStarted call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }

    /**
     * Lets fragments show the top bar.
     */
    @Override
    public void showTopBar() {
        Topbar.setVisibility(View.VISIBLE);
    }

    /**
     * Lets fragments hide the top bar.
     */
    @Override
    public void hideTopBar() {
        Topbar.setVisibility(View.GONE);
    }

    /**
     * On each touch-down outside the focused text field's on-screen bounds, clears its focus and
     * hides the soft keyboard. The event is then always passed on, so taps still reach their
     * targets.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // 如果手指按下的位置不在输入框内，则关掉键盘
                if (!outRect.contains((int) event.getRawX(), (int) event
                        .getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Shows a full-screen image over the current screen, hiding the pager, top bar and bottom bar.
     * onBackPressed brings the bottom bar back.
     */
    @Override
    public void showImages(String url) {
        viewPager.setVisibility(View.GONE);
        Topbar.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = fm.findFragmentByTag("showimages");
        if (f == null) {
            f = PhotoViewFragment.newInstance(url);
            // add, rather than replace, keeps the screen underneath alive while the image covers
            // it.
            ft.add(R.id.frameLayout, f, "showimages");
            frameLayout.setVisibility(View.VISIBLE);
            bottomNavigationView.setVisibility(View.GONE);
            ft.addToBackStack("showimages");
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            bottomNavigationView.setVisibility(View.GONE);
            fm.popBackStack("showimages", 0);
        }
    }

    /**
     * Opens the gallery as a separate activity with the tapped image and the full URL list as
     * extras, so the overlay back stack is left unchanged.
     */
    @Override
    public void showGallery(String img, String[] imgs) {
        Intent intent = new Intent();
        intent.putExtra("current_img", img);
        intent.putExtra("imgURLs", imgs);
        intent.setClass(this, GalleryActivity.class);
        startActivity(intent);
    }

    /**
     * Clears the overlay and shows a brand-new account screen. It is neither tagged nor pushed on
     * the back stack, so back goes past it. The pager is rebuilt in the signed-in form.
     */
    @Override
    public void toMyAccountRefresh() {
        viewPager.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        for (int j = 0; j < fm.getBackStackEntryCount(); j++) {
            fm.popBackStack();
        }
        frameLayout.setVisibility(View.GONE);
        FragmentTransaction ft = fm.beginTransaction();
        Fragment cf = new MyAccountFragment();
        // Because this replace is untagged, later find-by-tag lookups for "myaccount" do not see
        // this fragment.
        ft.replace(R.id.frameLayout, cf);
        frameLayout.setVisibility(View.VISIBLE);
        setupViewPager_Login(viewPager);
        ft.commit();
    }

    /**
     * Opens SMS confirmation for the given phone number. The number only reaches a new fragment;
     * an existing one is popped back to unchanged.
     */
    @Override
    public void toConfirmSMSFragment(String phone) {
        viewPager.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String tag = "confirmSMS";
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            f = ConfirmSMSFragment.newInstance(phone);
            ft.replace(R.id.frameLayout, f, tag);
            frameLayout.setVisibility(View.VISIBLE);
            ft.addToBackStack(tag);
            ft.commit();
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            fm.popBackStack(tag, 0);
        }
    }
}

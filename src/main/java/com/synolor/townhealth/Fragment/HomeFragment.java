/*
 * Shows the home screen: a banner image taken from the first ad returned by the app-home endpoint,
 * and six menu buttons that hand navigation to the host activity through the listener interfaces
 * declared at the end. onAttach keeps the context in mActivity, onCreateView inflates the layout
 * and starts the request, and the request's callback fills the banner via initView and then wires
 * the buttons in MenuInit. The inflated view is kept in a field and reused when the fragment's
 * view is created again, so the request is made only on the first inflation. The buttons that need
 * a login read user_id from the UserInfo preferences at click time.
 */
package com.synolor.townhealth.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Inflated once and reused across onCreateView calls; the widget fields below are found in it
     * only at that first inflation.
     */
    private View view;
    private ImageView Topad;
    private ViewPager viewPager;
    private ImageView medical_report, shopping_online, health_info, about_us;
    private ImageButton appointment, promotion;

    JSONArray adJsonArray;
    /**
     * Ad objects copied from the response's ads array; initView reads only the first one.
     */
    ArrayList<JSONObject> topAdJsonArray;

    String TownHealthDomain;
    private Context mActivity;
    private boolean loading;
    /**
     * Prefix for this class's messages under the ORM log tag.
     */
    private final String packagename = "HomeFragment - ";
    /**
     * Last value read from preferences by a click handler; 0 stands for no logged-in user.
     */
    private int user_id;

    LoginFragment loginFragment;
    MyAccountFragment myAccountFragment;
    FragmentManager fm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view may still be attached to the container of an earlier view, and a view can
        // have only one parent, so it is detached before being returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            // First creation: find the widgets, then request the home data whose callback fills
            // the banner and wires the buttons.
            view = inflater.inflate(R.layout.fragment_home, container, false);
            Topad = (ImageView) view.findViewById(R.id.homepage_Topad);
            medical_report = (ImageView) view.findViewById(R.id.medical_reportButton);
            shopping_online = (ImageView) view.findViewById(R.id.shopping_onlineButton);
            health_info = (ImageView) view.findViewById(R.id.health_infoButton);
            about_us = (ImageView) view.findViewById(R.id.about_usButton);
            appointment = (ImageButton) view.findViewById(R.id.appointment_Button);
            promotion = (ImageButton) view.findViewById(R.id.promotionButton);

            TownHealthDomain = getString(R.string.Townhealth_domain);
            loading = false;

            String URL = TownHealthDomain + "app/app-home";
            // mActivity was set in onAttach, which runs before onCreateView, so the request gets
            // the host context.
            new JSONResponse(mActivity, URL, new JSONResponse.onComplete() {
                @Override
                public void onComplete(JSONObject json) {
                    try {
                        adJsonArray = new JSONArray();
                        topAdJsonArray = new ArrayList<>();
                        // If "ads" is missing this throws and the catch only logs, so the banner
                        // is not set; the buttons get their listeners after the catch either way.
                        adJsonArray = json.getJSONArray("ads");
                        for (int i = 0; i < adJsonArray.length(); i++) {
                            topAdJsonArray.add(adJsonArray.getJSONObject(i));
                        }
                        // Runs only when the ads array was read without error.
                        initView();

                    } catch (Exception e) {
                        Log.e("ORM", packagename + "Get topad error: " + e.toString());
                    }
                    MenuInit();
                }
            });
        }
        return view;
    }

    private void MenuInit() {
        medical_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //medical_report clicked
                SharedPreferences shared = mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                // getInt returns 0 when the key is absent, which the check below reads as not
                // logged in.
                user_id = shared.getInt("user_id", 0);
                if (user_id == 0) {
                    //user_id == 0 means not login yet

                    ToLoginListener ToLogin = ((ToLoginListener) mActivity);
                    // Casting a null mActivity yields null, so this check skips the call when
                    // detached; a host that lacks the interface throws ClassCastException at the
                    // cast instead.
                    if (ToLogin != null)
                        ToLogin.toLogin();
                } else {
                    //user_id != 0 means logined
                    ToLoginListener ToLogin = ((ToLoginListener) mActivity);
                    if (ToLogin != null)
                        ToLogin.toLogin();
                }
            }
        });
        // Booking needs a login: with no stored id the host is sent to login, otherwise to online
        // booking.
        appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shared = mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                user_id = shared.getInt("user_id", 0);
                if (user_id == 0) {
                    //user_id == 0 means not login yet

                    ToLoginListener ToLogin = ((ToLoginListener) mActivity);
                    if (ToLogin != null)
                        ToLogin.toLogin();
                } else {

                    //user_id != 0 means logined
                    ToMyAccountListener ToBooking = ((ToMyAccountListener) mActivity);
                    if (ToBooking != null)
                        ToBooking.BookingOnline();
                }
            }
        });
        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //about_us clicked
                ToAboutUsListener  ToAboutus = ((ToAboutUsListener ) mActivity);
                if (ToAboutus  != null)
                    ToAboutus .toAboutus();
            }
        });
        health_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //health_info clicked
                ToAboutUsListener  ToAboutus = ((ToAboutUsListener ) mActivity);
                if (ToAboutus  != null)
                    ToAboutus .toHealthinfo();
            }
        });
        shopping_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //shopping_online clicked
                ToMyAccountListener ToShopping = ((ToMyAccountListener) mActivity);
                if (ToShopping != null)
                    ToShopping.toShop();
            }
        });
        promotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //promotion clicked
                ToAboutUsListener taul = ((ToAboutUsListener) mActivity);
                if (taul != null)
                    taul.toInformation();
            }
        });

    }

    /**
     * Uses only the first ad: its url becomes the banner's tag and its img is loaded into the
     * banner by Picasso. An empty ad list makes get(0) throw, which is logged and leaves the
     * banner as laid out.
     */
    private void initView() {
        try {
            Topad.setTag(topAdJsonArray.get(0).getString("url"));
            Picasso.get().load(topAdJsonArray.get(0).getString("img"))
                    .into(Topad);
        } catch (Exception e) {
            Log.e("ORM", packagename + "Homepage Topad load error: " + e.toString());
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as the host for preference reads and listener casts in the click handlers.
        mActivity = context;
    }

    /**
     * Implemented by the host activity; the about us, health info and promotion buttons call
     * these.
     */
    public interface ToAboutUsListener {
        public void toAboutus();

        public void toHealthinfo();

        public void toInformation();
    }

    /**
     * Called by the buttons that need the user to log in.
     */
    public interface ToLoginListener {
        public void toLogin();
    }

    /**
     * Host callbacks for the shopping and online booking buttons.
     */
    public interface ToMyAccountListener {
        public void toMyAccount();

        public void toShop();

        public void BookingOnline();
    }
}

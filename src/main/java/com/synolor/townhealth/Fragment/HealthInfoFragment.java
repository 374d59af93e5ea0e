/*
 * Shows a server-supplied HTML page as styled text. initView requests the page named by
 * getPageTitle from the content endpoint. The reply's "html" field is turned into a Spanned on a
 * background thread, then posted to mHandler's thread to be set on the text view. Subclasses
 * choose a different page only by overriding getPageTitle.
 */
package com.synolor.townhealth.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthInfoFragment extends Fragment {
    /**
     * Cast in onAttach, so the host context must be an Activity. It is used for the request and
     * the screen width.
     */
    protected Activity mActivity;
    private final String packagename = "HealthInfoFragment - ";

    private TextView health_info;
    /**
     * Holds the last "html" value. If the key is missing, the field keeps its earlier value (null
     * on the first load), and that value is what gets converted.
     */
    private String jsonStr;

    private ProgressBar progressBar;
    private LinearLayout linearLayout;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_info, container, false);
        health_info = (TextView) view.findViewById(R.id.tv_health_info);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_health_info);
        linearLayout = (LinearLayout) view.findViewById(R.id.ll_health_info);

        initView();
        return view;
    }

    private void initView() {

        String URL = "https://medportal.example/app/app-get-content/";

        progressBar.setVisibility(View.VISIBLE);

        // Request body is "title=<page title>". The callback receives the reply JSON.
        new JSONResponse(mActivity, URL, "title=" + getPageTitle(), new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {

                try {

                    jsonStr = json.getString("html");
                } catch (JSONException e) {
                    Log.e("ORM", packagename + "json get error :" + e.toString());
                }

                // The HTML is converted off the main thread, and only the setText call is posted
                // back through mHandler.
                new Thread() {
                    @Override
                    public void run() {
                        final Spanned html = Utils.showHTMLContent(jsonStr, Utils.getScreenWidth(mActivity) - 24);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                health_info.setText(html);
                            }
                        });
                    }
                }.start();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The title of the content page to show. The other content pages override it.
     */
    protected String getPageTitle() {
        return "保健資訊";
    }

    /**
     * Created during instance initialisation, so it binds to the Looper of the thread that
     * constructs the fragment. Posted runnables run on that thread.
     */
    private Handler mHandler = new Handler();

}

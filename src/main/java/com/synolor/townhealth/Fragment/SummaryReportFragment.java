/*
 * Requests the same report as the other tabs and draws its "summary" object into ll_content. For
 * each key it adds a heading when the key is papsmear, dtreport or drreport, then adds the key's
 * value with a web view, an empty-content tip, or nothing. The views are created by static helpers
 * in ScreeningReportFragment. The spinner is hidden as soon as the response arrives, before any
 * parsing.
 */
package com.synolor.townhealth.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryReportFragment extends Fragment {
    private String URL = "https://reports.example/app/app-final-report/";
    protected Activity mActivity;
    private String param;
    private LinearLayout summary_content;
    private ProgressBar progressBar;

    public static SummaryReportFragment newInstance(String param) {
        Bundle bundle = new Bundle();
        bundle.putString("param", param);
        SummaryReportFragment fragment = new SummaryReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("ORM", "destroy view 5");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reportcommon, null);
        summary_content = (LinearLayout) view.findViewById(R.id.ll_content);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        initView();

        return view;
    }

    private void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            param = bundle.getString("param");
        } else {
            param = "";
        }

        if (mActivity != null) {
            progressBar.setVisibility(View.VISIBLE);
            new JSONResponse(mActivity, URL, param, new JSONResponse.onComplete() {
                @Override
                public void onComplete(JSONObject json) {
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject summary = json.getJSONObject("data").getJSONObject("summary");
                        Log.i("ORM", "onComplete: summary report => " + summary.toString());
                        Iterator summary_keys = summary.keys();

                        // Sections appear in the order that keys() returns them. Keys with no
                        // matching case get no heading, but their content is still shown.
                        while (summary_keys.hasNext()) {
                            String desc_key = summary_keys.next().toString();
                            Log.i("ORM", "onComplete: summary report desc key => " + desc_key);
                            switch (desc_key) {
                                case "papsmear":
                                    ScreeningReportFragment.addLargeTitle("柏氏抹片檢查報告", summary_content, mActivity);
                                    break;
                                case "dtreport":
                                    ScreeningReportFragment.addLargeTitle("營養師報告", summary_content, mActivity);
                                    break;
                                case "drreport":
                                    ScreeningReportFragment.addLargeTitle("醫生報告", summary_content, mActivity);
                                    break;
                                default:
                                    break;
                            }
                            // A JSON null comes back from getString as the text "null", so such
                            // keys are skipped, but the heading from the switch above stays. For
                            // example, {"drreport":null} shows only the doctor heading. An empty
                            // string shows the empty tip. Whitespace such as "  " is neither, so
                            // it goes to addWebView.
                            if (summary.getString(desc_key).trim().equals("null")) {
                                continue;
                            } else if (summary.getString(desc_key).equals("")) {
                                ScreeningReportFragment.addNullTips(summary_content, mActivity);
                            } else {
                                Log.i("ORM", "onComplete: summary report desc desc => " + summary.getString(desc_key));
                                ScreeningReportFragment.addWebView(summary.getString(desc_key), summary_content, mActivity);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

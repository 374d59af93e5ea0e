/*
 * Fetches a lab report from the server, sending the fragment's "param" argument as the request
 * parameters, and builds one card in the content container for each section of the reply's
 * "data.lab" object. onCreateView binds the container and spinner, then initView starts the
 * request. The callback skips the "reco" key and builds every other section with addListItem:
 * "summary" gets the summary row layout and every other key gets the common one. The whole lab
 * object then goes to ScreeningReportFragment.addSuggestion. If the lab object has no keys, a
 * centred waiting message is shown instead.
 */
package com.synolor.townhealth.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolor.townhealth.Adapter.BloodTestAdapter;
import com.synolor.townhealth.Bean.BloodTestBean;
import com.synolor.townhealth.Custom.NoScrollRecyclerView;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodTestReportFragment extends Fragment {
    /**
     * Set in onAttach. initView makes no request while it is null. The response callback also uses
     * it as the context for every view it creates.
     */
    protected Activity mActivity;
    private String URL = "https://clinic.example/app/app-final-report/";
    /**
     * Request parameter string taken from the arguments, or "" when the fragment was created
     * without arguments.
     */
    private String param;
    /**
     * Container that receives every section card, the empty-report message and whatever
     * addSuggestion adds.
     */
    private LinearLayout lab_content;
    private ProgressBar progressBar;

    /**
     * Stores the parameter string in the arguments bundle under "param", which initView reads
     * back.
     */
    public static BloodTestReportFragment newInstance(String param) {

        Bundle args = new Bundle();
        args.putString("param", param);
        BloodTestReportFragment fragment = new BloodTestReportFragment();
        fragment.setArguments(args);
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
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reportcommon, null);
        lab_content = (LinearLayout) view.findViewById(R.id.ll_content);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Must run after lab_content and progressBar are bound, because the response callback
        // writes to both.
        initView(inflater);
        return view;
    }

    private void initView(final LayoutInflater inflater) {
        Bundle args = getArguments();
        if (!(args == null)) {
            param = args.getString("param");
        } else {
            param = "";
        }
        // With no attached activity nothing is requested and the spinner is never shown.
        if (mActivity != null) {
            progressBar.setVisibility(View.VISIBLE);
            new JSONResponse(mActivity, URL, param, new JSONResponse.onComplete() {
                @Override
                public void onComplete(JSONObject json) {
                    // The spinner is hidden before parsing, so it also goes away when a missing
                    // key throws below.
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = json.getJSONObject("data");
                        JSONObject lab = jsonObject.getJSONObject("lab");
                        // length() counts the keys of the lab object, so an empty object leads to
                        // the waiting message.
                        if (lab.length() > 0) {
                            Iterator<String> lab_keys = lab.keys();
                            while (lab_keys.hasNext()) {
                                String current = lab_keys.next().toString();
                                if (!current.equals("reco")) {
                                    // type 2: summary layout, type 1: common layout
                                    if (current.equals("summary")) {
                                        addListItem(inflater, lab, current, 2, mActivity);
                                    } else {
                                        addListItem(inflater, lab, current, 1, mActivity);
                                    }
                                }
                            }
                            // Called after the loop, so anything it adds to the container appears
                            // below the section cards.
                            ScreeningReportFragment.addSuggestion(lab, lab_content, mActivity);

                        } else {
                            TextView null_tips = new TextView(mActivity);
                            null_tips.setText("報告正在準備中，請稍後。");
                            null_tips.setTextColor(Color.BLACK);
                            null_tips.setTextSize(18);
                            null_tips.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            null_tips.setPadding(0,20, 0, 20);
                            lab_content.addView(null_tips);
                        }



                    } catch (JSONException e) {
                        // A missing "data" or "lab" key ends here, and nothing is added to the
                        // container.
                        e.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Builds one card from lab[which]: its "data" array becomes beans, then a title, a header row
     * and a non-scrolling list are added. The type picks both the header layout and the adapter's
     * row mode. For example, which = "summary" passes type 2, which inflates
     * item_blood_test_header_2 and gives the adapter type 2.
     */
    public void addListItem(LayoutInflater inflater, JSONObject lab, String which, int type, Context context) {
        try {
            JSONObject cbc = lab.getJSONObject(which);
            JSONArray cbc_data = cbc.getJSONArray("data");
            List<BloodTestBean> cbcList = new ArrayList<>();
            // Each entry must have name_en, name_zh, value, unit and color, or the JSONException
            // skips the whole card. "range" is optional and left null when absent.
            for (int i = 0; i < cbc_data.length(); i++) {
                BloodTestBean bloodTestBean = new BloodTestBean();
                bloodTestBean.name_en = cbc_data.getJSONObject(i).get("name_en").toString();
                bloodTestBean.name_zh = cbc_data.getJSONObject(i).get("name_zh").toString();
                bloodTestBean.value = cbc_data.getJSONObject(i).get("value").toString();
                bloodTestBean.unit = cbc_data.getJSONObject(i).get("unit").toString();
                if (cbc_data.getJSONObject(i).has("range")) {
                    bloodTestBean.range = cbc_data.getJSONObject(i).get("range").toString();
                } else {
                    bloodTestBean.range = null;
                }

                bloodTestBean.color = cbc_data.getJSONObject(i).get("color").toString();

                cbcList.add(bloodTestBean);
            }


            LinearLayout linearLayout = new LinearLayout(mActivity);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundResource(R.drawable.shape_bg_radius);
            linearLayout.setPadding(20, 20, 20, 20);
            // Reads back the params object set just above, so the margins are applied to it before
            // it is assigned again.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
            layoutParams.setMargins(0, 30, 0, 30);
            linearLayout.setLayoutParams(layoutParams);

            TextView cbc_title = new TextView(mActivity);
            cbc_title.setText(cbc.getString("title"));
            cbc_title.setPadding(0,20, 0,20);
            cbc_title.setTextColor(context.getResources().getColor(R.color.font_color));
            cbc_title.setTextSize(20);

            linearLayout.addView(cbc_title);


            View ll_cbc;
            if (type == 2) {
                ll_cbc = inflater.inflate(R.layout.item_blood_test_header_2, null);
            } else {
                ll_cbc = inflater.inflate(R.layout.item_blood_test_header, null);
            }

            ll_cbc.setBackgroundResource(R.drawable.shape_bottom_line);

            linearLayout.addView(ll_cbc);


            NoScrollRecyclerView rv_cbc = new NoScrollRecyclerView(mActivity);
            // Vertical scrolling is switched off, so the list never scrolls by itself.
            LinearLayoutManager lym_cbc = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            rv_cbc.setLayoutManager(lym_cbc);
            BloodTestAdapter cbc_adapter = new BloodTestAdapter(mActivity, cbcList, type);
            rv_cbc.setAdapter(cbc_adapter);
            linearLayout.addView(rv_cbc);

            // The card joins the container only after every entry and the title have been read, so
            // a failed section leaves no partial card.
            lab_content.addView(linearLayout);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fetches the full report as JSON for the query string passed in through the arguments, then
 * builds the questionnaire tab by adding views to the ll_content layout. onAttach stores the
 * Activity, and onCreateView inflates the layout and calls initView, which sends the request only
 * when that Activity is set. The callback takes data.questionnaire and calls addListItem twice,
 * with "data" and then "reco", so the answer list always sits above the recommendations. The
 * "reco" branch hands off to addSuggestion, which adds one non-scrolling list for each
 * recommendation key.
 */
package com.synolor.townhealth.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolor.townhealth.Adapter.QuestionnaireReportAdapter;
import com.synolor.townhealth.Adapter.ReportCommonAdapter;
import com.synolor.townhealth.Bean.ProductBean;
import com.synolor.townhealth.Bean.QuestionnaireBean;
import com.synolor.townhealth.Bean.ReportCommonBean;
import com.synolor.townhealth.Custom.NoScrollRecyclerView;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireReportFragment extends Fragment {
    /**
     * SummaryReportFragment uses the same address and the same param, so each tab requests the
     * whole report and reads only its own section.
     */
    private String URL = "https://reports.example/app/app-final-report/";
    protected Activity mActivity;
    private String param;
    private LinearLayout report_content;
    private ProgressBar progressBar;

    /**
     * Rebuilt on every "data" call and handed to the adapter. questionnaireBean holds the row
     * being filled inside that loop.
     */
    private List<QuestionnaireBean> list;
    private QuestionnaireBean questionnaireBean;
    private List<ProductBean> productBeanList;
    private Context context;
    private RecyclerView recyclerView;
    private JSONObject upsell;

    public static QuestionnaireReportFragment newInstance(String param) {
        Bundle bundle = new Bundle();
        bundle.putString("param", param);
        QuestionnaireReportFragment fragment = new QuestionnaireReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs an Activity as the host context; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("ORM", "destroy view 3");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reportcommon, null);
        report_content = (LinearLayout) view.findViewById(R.id.ll_content);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        initView();

        return view;
    }

    private void initView() {
        // Without arguments the request is still sent, with an empty query string.
        Bundle bundle = getArguments();
        if (bundle != null) {
            param = bundle.getString("param");
        } else {
            param = "";
        }
        // onAttach runs before onCreateView, so this is normally set. If it is null, no request is
        // made and nothing is added to report_content.
        if (mActivity != null) {
            progressBar.setVisibility(View.VISIBLE);
            new JSONResponse(mActivity, URL, param, new JSONResponse.onComplete() {
                @Override
                public void onComplete(JSONObject json) {
                    try {
                        // Expects {"data":{"questionnaire":{"data":[...],"reco":{...}}}}. A
                        // missing level throws JSONException, which the catch below reports, and
                        // then no section is added.
                        JSONObject questionnaire = json.getJSONObject("data").getJSONObject("questionnaire");

                        addListItem(questionnaire, "data", mActivity);

                        addListItem(questionnaire, "reco", mActivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This runs after the try/catch, so the spinner is hidden even when parsing
                    // fails with a JSONException.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * which picks the section. "data" builds the answer list from data's "data" array, "reco"
     * hands data to addSuggestion, and any other value adds nothing.
     */
    public void addListItem(JSONObject data, String which, Context context) {
        TextView title;
        LinearLayout linearLayout;
        LinearLayout.LayoutParams layoutParams;
        NoScrollRecyclerView recyclerView;
        LinearLayoutManager linearLayoutManager;
        QuestionnaireReportAdapter adapter;

        switch (which) {
            case "data":
                title = new TextView(context);
                title.setText("健康問卷");
                title.setPadding(20, 20, 20, 20);
                title.setTextColor(context.getResources().getColor(R.color.font_color));
                title.setTextSize(20f);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // The heading is added before parsing, so it stays on screen even if the array
                // below fails to parse.
                report_content.addView(title);

                try {
                    JSONArray jsonArray = data.getJSONArray(which);
                    list = new ArrayList<>();

                    // Each entry is an inner array [question, type, answer]. Rows whose type is
                    // "title" carry only two items and leave answer unset. For example,
                    // ["Q1","title"] gives a row with no answer, and ["Q2","x","Yes"] gives answer
                    // "Yes". A non-title row with no third item throws, and then the whole list
                    // and its box are skipped.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        questionnaireBean = new QuestionnaireBean();
                        questionnaireBean.question = jsonArray.getJSONArray(i).get(0).toString();
                        questionnaireBean.type = jsonArray.getJSONArray(i).get(1).toString();

                        if (!jsonArray.getJSONArray(i).get(1).toString().equals("title")) {
                            questionnaireBean.answer = jsonArray.getJSONArray(i).get(2).toString();
                        }
                        list.add(questionnaireBean);
                    }
                    linearLayout = new LinearLayout(context);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setBackgroundResource(R.drawable.shape_bg_radius);
                    linearLayout.setPadding(20, 20, 20, 20);
                    // getLayoutParams returns the MATCH_PARENT/WRAP_CONTENT params set above.
                    // Adding margins to them and setting them again gives the box 30px of space
                    // above and below.
                    layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams.setMargins(0, 30, 0, 30);
                    linearLayout.setLayoutParams(layoutParams);

                    recyclerView = new NoScrollRecyclerView(context);
                    // Vertical scrolling is turned off in the layout manager, so this inner list
                    // never scrolls by itself inside report_content.
                    linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new QuestionnaireReportAdapter(context, list);
                    recyclerView.setAdapter(adapter);

                    linearLayout.addView(recyclerView);

                    report_content.addView(linearLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "reco":
                title = new TextView(context);
                title.setText("健康問卷報告");
                title.setPadding(20, 20, 20, 20);
                title.setTextColor(context.getResources().getColor(R.color.font_color));
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title.setTextSize(20f);
                report_content.addView(title);

                // The whole questionnaire object is passed on, and addSuggestion reads its "reco"
                // object itself.
                addSuggestion(data);
                break;
            default:
                break;
        }
    }

    /**
     * Walks the keys of questionnaire.reco in the order that keys() returns them. Every key except
     * "mental" becomes its own single-item RecyclerView under report_content, filled from that
     * key's label, result, desc and optional upsell. A missing "reco" object is caught and adds
     * nothing.
     */
    public void addSuggestion(JSONObject questionnaire) {
        try {
            JSONObject reco = questionnaire.getJSONObject("reco");
            Iterator reco_keys = reco.keys();
            // x only counts the keys visited for the log line and has no effect on layout.
            int x = 0;
            while (reco_keys.hasNext()) {
                x++;
                Log.i("ORM", "x=====" + x);
                String current_key = reco_keys.next().toString();
                if (!current_key.equals("mental")) {
                    // A key whose value is not an object, or that lacks label, result or desc,
                    // throws and stops every later key. Lists already added stay. An upsell that
                    // is not an object (such as an empty array) is left out.
                    JSONObject reco_obj = reco.getJSONObject(current_key);

                    ReportCommonBean reportCommonBean = new ReportCommonBean();

                    List<ReportCommonBean> reportlist = new ArrayList<ReportCommonBean>();

                    reportCommonBean.label = reco_obj.getString("label");
                    reportCommonBean.result = reco_obj.getString("result");
                    reportCommonBean.desc = reco_obj.getString("desc");

                    // optJSONObject returns null both when upsell is absent and when it is not an
                    // object, so the getJSONObject call below cannot throw.
                    if (reco_obj.optJSONObject("upsell") != null) {
                        reportCommonBean.jsonObject = reco_obj.getJSONObject("upsell");
                    }

                    reportlist.add(reportCommonBean);

                    // These views are built with mActivity, not with the context that addListItem
                    // received.
                    NoScrollRecyclerView recyclerView = new NoScrollRecyclerView(mActivity);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setPadding(0, 20, 0, 20);
                    ReportCommonAdapter reportAdapter = new ReportCommonAdapter(mActivity, reportlist);
                    recyclerView.setAdapter(reportAdapter);

                    report_content.addView(recyclerView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a user's imaging reports: it sends the param argument to the final-report endpoint and,
 * from the data.images object in the reply, appends sections to the ll_content layout. Each
 * section is built by helper methods that add views in call order: a grey title bar, an image
 * list, doctor PDF links rendered as HTML, or the shared null tips from ScreeningReportFragment.
 * newInstance stores param in the arguments, onAttach keeps the activity, and onCreateView
 * inflates a new layout each time and starts the request through initView. The progress bar is
 * shown when the request starts and hidden when its callback runs.
 */
package com.synolor.townhealth.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolor.townhealth.Adapter.ImageReportAdapter;
import com.synolor.townhealth.Custom.NoScrollRecyclerView;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesReportFragment extends Fragment {

    private Activity mActivity;
    private View view;
    private ProgressBar progressBar;

    private String param;
    private LinearLayout content;
    /**
     * Base endpoint; param is handed to JSONResponse alongside it rather than appended here.
     */
    private String URL = "https://clinic-portal.example/app/app-final-report/";
    private String packagename = "ImagesReportFragment - ";


    /**
     * Passing param through arguments keeps it with the fragment, and initView reads it back from
     * there.
     */
    public static ImagesReportFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString("param", param);
        ImagesReportFragment f = new ImagesReportFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast to Activity, so the host must be an Activity; it is the context for every view
        // created in code.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new layout is inflated on every call, so each view creation repeats the request and
        // rebuilds the sections.
        view = inflater.inflate(R.layout.fragment_reportcommon, container, false);
        content = (LinearLayout) view.findViewById(R.id.ll_content);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        initView();
        return view;
    }

    private void initView() {
        Bundle bundle = getArguments();
        // Without arguments param becomes an empty string; a bundle lacking the key gives null
        // from getString.
        if (bundle != null) {
            param = bundle.getString("param");
        } else {
            param = "";
        }

        // Before attachment nothing is requested and no sections are added.
        if (mActivity != null) {
            progressBar.setVisibility(View.VISIBLE);

            new JSONResponse(mActivity, URL, param, new JSONResponse.onComplete() {
                @Override
                public void onComplete(JSONObject json) {
                    // Hidden before parsing, so it goes away even when the reply cannot be read.
                    progressBar.setVisibility(View.GONE);
                    try {
                        // A missing data or images object throws JSONException, which is logged
                        // and leaves content without sections.
                        JSONObject images = json.getJSONObject("data").getJSONObject("images");
                        Iterator keys = images.keys();
                        // Sections are appended in the order the iterator yields keys; a key not
                        // matched below adds nothing.
                        while (keys.hasNext()) {
                            String current_key = keys.next().toString(); //眼底，X光報告:fundus,xray

                            // Every key other than mri must map to an object; otherwise
                            // getJSONObject throws, the remaining keys are skipped, and sections
                            // already added stay.
                            if (!current_key.equals("mri")) {
                                JSONObject images_obj = images.getJSONObject(current_key);

                                // Fundus, X-ray and ultrasound always get a title; with images
                                // they show the list, and with none the null tips.
                                if (current_key.equals("fundus")) {
                                    addItemTitle("眼底報告");
                                    if (images_obj.getJSONArray("images").length() > 0) {
                                        addImageView(images_obj);
                                        // getString throws when report is missing, ending the
                                        // loop; an empty report adds no text.
                                        if (!TextUtils.isEmpty(images_obj.getString("report"))) {
                                            addHtmlContent(images_obj.getString("report"));
                                        }
                                    } else {
                                        ScreeningReportFragment.addNullTips(content, mActivity);
                                    }
                                } else if (current_key.equals("xray")) {
                                    addItemTitle("X光報告");
                                    if (images_obj.getJSONArray("images").length() > 0) {
                                        addImageView(images_obj);
                                    } else {
                                        ScreeningReportFragment.addNullTips(content, mActivity);
                                    }
                                } else if (current_key.equals("ultrasound")) {
                                    addItemTitle("超聲波報告");
                                    if (images_obj.getJSONArray("images").length() > 0) {
                                        addImageView(images_obj);
                                    } else {
                                        ScreeningReportFragment.addNullTips(content, mActivity);
                                    }
                                }  else if (current_key.equals("dexa")) {
                                    // Each bone density image goes to the gallery helper together
                                    // with the array of all image URLs, so two images give two
                                    // gallery views that each receive both URLs.
                                    addItemTitle("骨質密度");
                                    if (images_obj.getJSONArray("images").length() > 0) {
                                        String[] array = new String[images_obj.getJSONArray("images").length()];
                                        for (int i = 0; i < images_obj.getJSONArray("images").length(); i++) {
                                            array[i] = images_obj.getJSONArray("images").get(i).toString();
                                        }
                                        for (int i = 0; i < images_obj.getJSONArray("images").length(); i++) {
                                            ScreeningReportFragment.addImageViewGallery(images_obj.getJSONArray("images").get(i).toString(), content, mActivity, array);
                                        }
                                        // The T-score block appears only when all four fields are
                                        // present; with images but any field missing, only the
                                        // images show.
                                        if (images_obj.has("tscore") && images_obj.has("result") && images_obj.has("resultColor") && images_obj.has("description")) {
                                            // getDouble throws when tscore is not numeric, which
                                            // ends the loop after the images were added.
                                            double tscore = images_obj.getDouble("tscore");
                                            String result = images_obj.getString("result");
                                            String resultColor = images_obj.getString("resultColor");
                                            String description = images_obj.getString("description");
                                            Log.i("ORM", "tscore=" + tscore + "result=" + result + "color=" + resultColor + "description=" + description);
                                            addItemTitle("骨質密度測試 Dexa (T-score)");
                                            TextView tv_tscore = new TextView(mActivity);
                                            tv_tscore.setText("T-Score:" + tscore);
                                            tv_tscore.setTextColor(Color.BLACK);
                                            tv_tscore.setTextSize(18.0f);
                                            tv_tscore.setPadding(0, 5, 0, 5);
                                            // OR-ing keeps the paint's existing flags and adds
                                            // underlining.
                                            tv_tscore.getPaint().setFlags(tv_tscore.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                            content.addView(tv_tscore);

                                            TextView tv_result = new TextView(mActivity);
                                            // result is wrapped in a font tag whose color is
                                            // resultColor, so a value such as #ff0000 shows the
                                            // result in red.
                                            tv_result.setText(Html.fromHtml(String.format("<font color=\"%s\">%s</font>", resultColor, result)));
                                            tv_result.setTextColor(Color.BLACK);
                                            tv_result.setTextSize(18.0f);
                                            tv_result.setPadding(0, 10, 0, 10);
                                            content.addView(tv_result);

                                            // The description is rendered as HTML by the shared
                                            // web view helper.
                                            ScreeningReportFragment.addWebView(description, content, mActivity);
                                        }
                                    } else {
                                        ScreeningReportFragment.addNullTips(content, mActivity);
                                    }
                                } else if (current_key.equals("dental")) {
                                    // Dental and CT get only a title, and only when they have
                                    // images.
                                    if (images_obj.getJSONArray("images").length() > 0) {
                                        addItemTitle("牙科報告");
                                    }
                                } else if (current_key.equals("ct")) {
                                    if (images_obj.getJSONArray("images").length() > 0) {
                                        addItemTitle("CT 報告");
                                    }
                                } else if (current_key.equals("petct")) {
                                    // PET CT and treadmill add a title when they have images, then
                                    // the PDF links if reports is non-empty; no image list is
                                    // shown for them.
                                    if (images_obj.getJSONArray("images").length() > 0) {
                                        addItemTitle("PET CT 報告");
                                        if (images_obj.has("reports") && images_obj.getJSONArray("reports").length() > 0) {
                                            showPdf(images_obj);
                                        }
                                    }
                                } else if (current_key.equals("treadmill")) {
                                    if (images_obj.getJSONArray("images").length() > 0) {
                                        addItemTitle("Treadmill / ECG 報告");
                                        if (images_obj.has("reports") && images_obj.getJSONArray("reports").length() > 0) {
                                            showPdf(images_obj);
                                        }
                                    }
                                } else if (current_key.equals("mri")) {
                                    if (images_obj.getJSONArray("images").length() > 0) {
                                        addItemTitle("MRI 報告");
                                        if (images_obj.has("reports") && images_obj.getJSONArray("reports").length() > 0) {
                                            showPdf(images_obj);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("ORM", packagename + "JsonException : " + e.toString());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a vertical image list from the images array; when reports is non-empty the PDF links
     * are added first, so they sit above the images.
     */
    private void addImageView(JSONObject object) {
        List<String> imagelist = new ArrayList<>();
        try {
            String[] array = new String[object.getJSONArray("images").length()];
            for (int i = 0; i < object.getJSONArray("images").length(); i++) {
                array[i] = object.getJSONArray("images").get(i).toString();
                imagelist.add(array[i]);
            }
            if (object.has("reports") && object.getJSONArray("reports").length() > 0) {
                showPdf(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NoScrollRecyclerView recyclerView = new NoScrollRecyclerView(mActivity);
        // Returning false turns off vertical scrolling by this list's layout manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPadding(0,10,0,10);
        ImageReportAdapter adapter = new ImageReportAdapter(mActivity, imagelist);
        recyclerView.setAdapter(adapter);
        content.addView(recyclerView);
    }

    /**
     * Renders the report HTML through Utils.showHTMLContent into a black text view.
     */
    private void addHtmlContent(String html) {
        final TextView report_content = new TextView(mActivity);
        report_content.setText(Utils.showHTMLContent(html, 0));
        report_content.setPadding(10, 10, 10, 10);
        report_content.setTextColor(mActivity.getResources().getColor(R.color.black));
        report_content.setTextSize(18);
        content.addView(report_content);
    }

    /**
     * Bold black label; showPdf uses it to head the links.
     */
    private void addTextView(String text){
        TextView textView = new TextView(mActivity);
        textView.setText(text);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextColor(mActivity.getResources().getColor(R.color.black));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(18);
        content.addView(textView);
    }

    /**
     * Grey bar that starts each section.
     */
    public void addItemTitle(String title) {

        final TextView screen_title = new TextView(mActivity);
        screen_title.setText(title);
        screen_title.setPadding(20, 20, 20, 20);
        screen_title.setTextColor(mActivity.getResources().getColor(R.color.font_color));
        screen_title.setTextSize(18);
        screen_title.setBackgroundColor(Color.rgb(238, 238, 238));
        content.addView(screen_title);
    }

    /**
     * Adds the label first, then one link per non-empty entry of reports, each link showing the
     * PDF icon, all rendered in a single web view. A JSON error after the label is added leaves
     * the label with neither links nor tips.
     */
    private void showPdf(JSONObject object) {
        try {
            addTextView("醫生報告");
            JSONArray reports = object.getJSONArray("reports");
            // Accumulates the anchors; whether it is still empty after the loop decides between
            // the links and the tips.
            String content_html = "";
            for (int i = 0; i < reports.length(); i++) {
                Log.i("ORM", "onComplete: reports pdf => " + reports.get(i).toString());
                // An empty entry is skipped. For example, ["a.pdf", "", "b.pdf"] yields the a.pdf
                // and b.pdf links.
                if (reports.get(i).toString().equals("")) {
                    continue;
                } else {
                    content_html += "<a href='" + reports.get(i).toString() + "'><img class='imgHalf' src='https://clinic-portal.example/wp-content/themes/clinic/images/PDFicon.jpeg' /></a>";
                }
            }
            // With no entries, or only empty ones, the tips are shown in place of links.
            if (!content_html.equals("")) {
                ScreeningReportFragment.addWebView(content_html, content, mActivity);
            } else {
                ScreeningReportFragment.addNullTips(content, mActivity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

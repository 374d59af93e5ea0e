/*
 * Fetches a screening report as JSON and builds its screen in code, appending views one after
 * another to a single vertical LinearLayout from the inflated layout. newInstance stores a request
 * parameter in the arguments, and onAttach keeps the host activity. onCreateView inflates the
 * layout and calls initView, which sends the parameter to the report endpoint through
 * JSONResponse. Its completion callback renders the sections in a fixed order: body measurements,
 * InBody, CardioStik, Caspro, Visia, spirometer, then the recommendations from addSuggestion. The
 * static helpers take the container and a Context instead of fragment fields. Image and product
 * taps reach the host by casting that Context to a listener interface.
 */
package com.synolor.townhealth.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolor.townhealth.Adapter.ProductsAdapter;
import com.synolor.townhealth.Adapter.ScreeningAdapter;
import com.synolor.townhealth.Bean.ProductBean;
import com.synolor.townhealth.Bean.ScreeningBean;
import com.synolor.townhealth.Custom.NoScrollRecyclerView;
import com.synolor.townhealth.Custom.RecyclerImageView;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing is cached between views: each onCreateView builds a fresh container and issues a new
 * request, and the report exists only as the views the callback appends.
 */
public class ScreeningReportFragment extends Fragment {
    /**
     * Receives every section in the order the callback adds them; it is reassigned on each
     * onCreateView.
     */
    private LinearLayout screen_content;
    /**
     * Endpoint of the report request, handed to JSONResponse together with param.
     */
    private String URL = "https://health-report.example/app/app-final-report/";
    /**
     * Read from the arguments in initView; it becomes an empty string when the fragment has no
     * arguments.
     */
    private String param;
    /**
     * Set in onAttach. It supplies the Context for every created view, and the click handlers cast
     * it to the listener interfaces, so it must implement them.
     */
    protected Activity mActivity;
    /**
     * Made visible when the request is sent and hidden first thing in the completion callback,
     * before any section is added.
     */
    private ProgressBar progressBar;

    /**
     * The only place that sets the "param" argument. A fragment made with the plain constructor
     * has no arguments, so initView falls back to an empty parameter.
     */
    public static ScreeningReportFragment newInstance(String param){
        Bundle args = new Bundle();
        args.putString("param",param);
        ScreeningReportFragment screeningReportFragment = new ScreeningReportFragment();
        screeningReportFragment.setArguments(args);

        return screeningReportFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be attached to an Activity; initView checks this field
        // to decide whether to send the request at all.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("ORM", "destroy view 2");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container and progress bar are looked up before initView runs, because the request
        // callback writes to both.
        View view = inflater.inflate(R.layout.fragment_reportcommon, null);
        screen_content = view.findViewById(R.id.ll_content);
        progressBar = view.findViewById(R.id.progressBar);

        initView(inflater);

        return view;
    }

    private void initView(final LayoutInflater inflater) {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            param = bundle.getString("param");
        }else{
            param = "";
        }

        // With no host activity, no request is sent and the container keeps only what the layout
        // itself holds.
        if(mActivity!=null){
            progressBar.setVisibility(View.VISIBLE);

            // All rendering happens in this callback. JSONResponse is given the host, the endpoint
            // and the parameter, and this code only sees the JSONObject passed back.
            new JSONResponse(mActivity, URL, param, new JSONResponse.onComplete() {
                @Override
                public void onComplete(JSONObject json) {
                    progressBar.setVisibility(View.GONE);
                    // The heading is added before any parsing, so it shows even when the response
                    // lacks "data" or "screen".
                    addLargeTitle("Screening測試結果", screen_content, mActivity);

                    // A JSONException anywhere in this block stops rendering at the failing read.
                    // Views already appended stay on screen, and the rest of the report is not
                    // built; a response without a "data" object, for example, leaves only the
                    // heading.
                    try {
                        JSONObject screen = json.getJSONObject("data").getJSONObject("screen");

                        Log.i("ORM", "onComplete: screen => " + json.getJSONObject("data").getJSONObject("screen"));

                        // This heading is always added; below it comes either a bordered panel of
                        // rows or the placeholder message.
                        addItemTitle("AE Adam",screen_content, true, mActivity);
                        if(screen.has("bmi") && screen.getJSONObject("bmi").length() > 0){

                            LinearLayout bmiLayout = newLinearLayout(mActivity);

                            // Rows follow the key order of the bmi object, not the order of the
                            // cases, and keys other than the six listed are ignored. Height,
                            // weight, waist and hip get a unit suffix, so a height of 170 shows as
                            // "170 cm", while BMI and the waist-hip ratio are shown bare.
                            Iterator ae_data_keys = screen.getJSONObject("bmi").keys();
                            while (ae_data_keys.hasNext()){
                                String ae_current_key = ae_data_keys.next().toString();
                                switch (ae_current_key){

                                    case "height":
                                        addFormLine(inflater, bmiLayout, "Height（cm）", screen.getJSONObject("bmi").get("height").toString() + " cm");
                                        break;

                                    case "weight":
                                        addFormLine(inflater, bmiLayout, "Weight（kg）", screen.getJSONObject("bmi").get("weight").toString() + " kg");
                                        break;

                                    case "bmi":
                                        addFormLine(inflater, bmiLayout, "BMI", screen.getJSONObject("bmi").get("bmi").toString());
                                        break;

                                    case "waist":
                                        addFormLine(inflater, bmiLayout, "Waist（cm）", screen.getJSONObject("bmi").get("waist").toString() + " cm");
                                        break;

                                    case "hip":
                                        addFormLine(inflater, bmiLayout, "Hip（cm）", screen.getJSONObject("bmi").get("hip").toString() + " cm");
                                        break;

                                    case "whr":
                                        addFormLine(inflater, bmiLayout, "Waist-Hip Ratio", screen.getJSONObject("bmi").get("whr").toString());
                                        break;

                                }
                            }
                            // The panel is attached only after all its rows are in it; a bmi
                            // object holding only unlisted keys still adds an empty panel.
                            screen_content.addView(bmiLayout);
                        }else{
                            addNullTips(screen_content, mActivity);
                        }

                        // InBody has no placeholder: when the object is missing or empty, neither
                        // its title nor any content appears. When present it must hold "report"
                        // and "legend", or the exception ends the rest of the report.
                        if(screen.has("inbody") && screen.getJSONObject("inbody").length() > 0){
                            JSONObject inbody = screen.getJSONObject("inbody");
                            addItemTitle("InBody", screen_content, true, mActivity);
                            //InBody圖片
                            addImageViewGallery(inbody.getString("report"), screen_content, mActivity, new String[]{inbody.getString("report")});

                            //Body Type
                            TextView bodytype_title = new TextView(mActivity);
                            // bodytype is optional; without it the label is followed by nothing.
                            bodytype_title.setText("Body Type: " + (inbody.has("bodytype") ? inbody.get("bodytype").toString() : ""));
                            bodytype_title.setTextColor(Color.BLACK);
                            bodytype_title.setTextSize(16f);
                            screen_content.addView(bodytype_title);

                            // The manager set below returns false from canScrollVertically, so
                            // this list never scrolls by itself.
                            NoScrollRecyclerView body_type = new NoScrollRecyclerView(mActivity);
                            LinearLayoutManager lym_bodytype = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            body_type.setLayoutManager(lym_bodytype);
                            body_type.setPadding(0, 0, 0, 20);

                            List<ScreeningBean> bodytype_list = new ArrayList<ScreeningBean>();
                            // Each legend value is an array whose first element becomes the bean
                            // key and whose second becomes its value; the legend's own key is used
                            // only to fetch the array. An entry ["Fat", "12"] gives key "Fat" and
                            // value "12". An array with fewer than two elements throws and ends
                            // the rendering.
                            Iterator legend_keys = inbody.getJSONObject("legend").keys();
                            while (legend_keys.hasNext()){
                                String key = legend_keys.next().toString();
                                JSONArray item = inbody.getJSONObject("legend").getJSONArray(key);
                                ScreeningBean screeningBean = new ScreeningBean();
                                screeningBean.key = item.get(0).toString();
                                screeningBean.value = item.get(1).toString();
                                bodytype_list.add(screeningBean);
                            }

                            ScreeningAdapter bodytype_adapter = new ScreeningAdapter(mActivity, bodytype_list);
                            body_type.setAdapter(bodytype_adapter);

                            screen_content.addView(body_type);

                        }


                        //cardiostik
                        addItemTitle("CardioStik", screen_content, true, mActivity);
                        // When cardiostik holds an empty report string, the placeholder is shown.
                        // An object without "report" throws on this read.
                        if(screen.has("cardiostik") && !(screen.getJSONObject("cardiostik").get("report").toString().equals(""))){
                            //cardiostik圖片
                            addImageViewGallery(screen.getJSONObject("cardiostik").get("report").toString(), screen_content, mActivity, new String[]{screen.getJSONObject("cardiostik").get("report").toString()});
                        }else{
                            addNullTips(screen_content, mActivity);
                        }

                        //caspro
                        addItemTitle("Caspro", screen_content, true, mActivity);

                        if(screen.has("caspro")) {
                            JSONObject caspro = screen.getJSONObject("caspro");

                            //caspro圖片
                            JSONArray caspro_reports = caspro.getJSONArray("report");
                            // Every Caspro image receives this full array for its click handler.
                            // Tapping the second image therefore passes its own URL together with
                            // all the Caspro URLs.
                            String caspros[] = new String[caspro_reports.length()];
                            for(int i=0; i<caspro_reports.length(); i++){
                                caspros[i] = caspro_reports.get(i).toString();
                            }
                            for(int i=0; i<caspro_reports.length(); i++){
                                addImageViewGallery(caspro_reports.get(i).toString(), screen_content, mActivity, caspros);
                            }

                            //caspro description
                            TextView caspro_desc = new TextView(mActivity);
                            // desc1 is shown once, above the items; numbered descriptions from
                            // desc2 on are placed between items by the loop below.
                            caspro_desc.setText(Utils.showHTMLContent(caspro.getString("desc1"), 0));
                            caspro_desc.setTextColor(Color.BLACK);
                            screen_content.addView(caspro_desc);

                            //caspro項目
                            Iterator caspro_data_keys = caspro.getJSONObject("data").keys();
                            // i names the next caspro description to show. It starts at 2 because
                            // desc1 is already shown, and it advances only when that description
                            // exists. With items a, b, c and descriptions desc2 and desc3, a is
                            // followed by desc2, b by desc3, and c by nothing, since desc4 is
                            // absent. If desc2 is absent, i stays at 2 and no later description
                            // appears.
                            int i = 2;
                            while (caspro_data_keys.hasNext()){
                                String data_key = caspro_data_keys.next().toString();

                                // Keys in data shaped like desc, desc1 or desc2 are passed over
                                // and never get an item row.
                                if(!data_key.matches("desc\\d*")){
                                    JSONObject caspro_data_item = caspro.getJSONObject("data").getJSONObject(data_key);

                                    View caspro_data = inflater.inflate(R.layout.item_screen_caspro, null);
                                    TextView key = caspro_data.findViewById(R.id.key);
                                    TextView label = caspro_data.findViewById(R.id.label);
                                    TextView value = caspro_data.findViewById(R.id.value);
                                    TextView desc = caspro_data.findViewById(R.id.desc);

                                    key.setText(data_key);
                                    label.setText(caspro_data_item.getString("label"));
                                    // The coloured text is the value when one exists and the level
                                    // otherwise; both branches need a "color" key.
                                    if(caspro_data_item.has("value")){
                                        value.setText(Html.fromHtml(String.format("<font color=\"%s\">%s</font>", caspro_data_item.getString("color"), caspro_data_item.getString("value"))));
                                    }else{
                                        value.setText(Html.fromHtml(String.format("<font color=\"%s\">%s</font>", caspro_data_item.getString("color"), caspro_data_item.getString("level"))));
                                    }
                                    desc.setText(Utils.showHTMLContent(caspro_data_item.getString("desc"), 0));

                                    screen_content.addView(caspro_data);

                                    // The description is looked up on the caspro object itself,
                                    // not in its data, and is shown in its own WebView.
                                    if(caspro.has("desc"+i)){
                                        addWebView(caspro.getString("desc"+i), screen_content, mActivity);
                                        i+=1;
                                    }

                                }

                            }

                        }else{
                            addNullTips(screen_content, mActivity);
                        }

                        //Visia
                        addItemTitle("Visia", screen_content, true, mActivity);
                        // A report without "visia" shows the title alone, like one without a
                        // "report" in it.
                        if(screen.has("visia") && screen.getJSONObject("visia").has("report") && screen.getJSONObject("visia").getJSONArray("report").length() > 0){

                            // Each non-empty URL becomes a link around the same PDF icon. All the
                            // links go into one HTML string, so they share a single WebView.
                            JSONArray visia_reports = screen.getJSONObject("visia").getJSONArray("report");
                            String htmlVisia = "";
                            for(int i=0; i<visia_reports.length(); i++){
                                //visia pdf
                                Log.i("ORM", "onComplete: visia pdf => " + visia_reports.get(i).toString());
                                // An empty entry is skipped; the links around it are kept.
                                if(visia_reports.get(i).toString().equals("")){
                                    continue;
                                }else{
                                    htmlVisia += "<a href='"+visia_reports.get(i).toString()+"'>"+"<img class='imgHalf' src='https://health-report.example/wp-content/themes/site/images/PDFicon.jpeg' />"+"</a>";
                                }
                            }

                            // When every entry was empty, the placeholder replaces the WebView.
                            if(!htmlVisia.equals("")){
                                addWebView(htmlVisia, screen_content, mActivity);
                            }else{
                                addNullTips(screen_content, mActivity);
                            }

                        }

                        // The spirometer title and image appear only with a non-empty report;
                        // otherwise neither a title nor a placeholder is added.
                        if(screen.has("spirometer")){
                            JSONObject spirometer = screen.getJSONObject("spirometer");
                            if(spirometer.has("report") && !spirometer.getString("report").equals("")){
                                addItemTitle("Spirometer", screen_content, true, mActivity);
                                addImageViewGallery(spirometer.getString("report"), screen_content, mActivity, new String[]{spirometer.getString("report")});
                            }
                        }

                        //建議
                        addLargeTitle("Screening測試报告", screen_content, mActivity);
                        // addSuggestion catches its own JSONException, so a malformed reco cuts
                        // only the suggestions short.
                        addSuggestion(screen, screen_content, mActivity);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Bold 20sp heading with padding on every side, used for the two top-level headings of the
     * report.
     */
    public static void addLargeTitle(String title, LinearLayout screen_content, Context context){
        TextView screen_title = new TextView(context);
        screen_title.setText(title);
        screen_title.setTextColor(context.getResources().getColor(R.color.font_color));
        screen_title.setPadding(20, 20, 20, 20);
        screen_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        screen_title.setTextSize(20f);
        screen_content.addView(screen_title);
    }

    /**
     * 18sp heading; hasBackground adds a light grey band behind it, and every caller here passes
     * true.
     */
    public static void addItemTitle(String title, LinearLayout linearLayout, boolean hasBackground, Context context){
        TextView screen_title = new TextView(context);
        screen_title.setText(title);
        screen_title.setPadding(10,10,10,10);
        screen_title.setTextColor(context.getResources().getColor(R.color.font_color));
        screen_title.setTextSize(18f);
        if(hasBackground){
            screen_title.setBackgroundColor(Color.rgb(238, 238, 238));
        }
        linearLayout.addView(screen_title);
    }

    /**
     * The text is always parsed as HTML, so markup in str_values is rendered. A non-empty
     * str_color wraps it in a font tag, and str_color must not be null because equals is called on
     * it. fontSize is applied in sp by setTextSize.
     */
    public static void addNewTextView(LinearLayout linearLayout, String str_values, String str_color, int fontSize, boolean underline, Context context){

        TextView item_values = new TextView(context);
        if(!str_color.equals("")){
            item_values.setText(Html.fromHtml(String.format("<font color=\"%s\">%s</font>", str_color, str_values)));
        }else{
            item_values.setText(Html.fromHtml(str_values));
        }
        item_values.setTextSize(fontSize);
        item_values.setLineSpacing(0, 1.5f);
        item_values.setPadding(0, 10, 0 ,0);
        if(underline){
            // Underline is added to the paint's other flags.
            item_values.getPaint().setFlags(item_values.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        linearLayout.addView(item_values);

    }

    /**
     * Same as the overload above, with prefixStr placed before the values and left uncoloured. For
     * colour "red", prefix "Result:" and value "High", the HTML is: Result: <font
     * color="red">High</font>.
     */
    public static void addNewTextView(LinearLayout linearLayout, String prefixStr, String str_values, String str_color, int fontSize, boolean underline, Context context){

        TextView item_values = new TextView(context);
        if(!str_color.equals("")){
            item_values.setText(Html.fromHtml(String.format("%s <font color=\"%s\">%s</font>", prefixStr, str_color, str_values)));
        }else{
            item_values.setText(Html.fromHtml(prefixStr + " " + str_values));
        }
        item_values.setTextSize(fontSize);
        item_values.setLineSpacing(0, 1.5f);
        item_values.setPadding(0, 10, 0 ,0);
        if(underline){
            item_values.getPaint().setFlags(item_values.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        linearLayout.addView(item_values);

    }

    /**
     * Placeholder message for a section without data, centred with vertical padding.
     */
    public static void addNullTips(LinearLayout linearLayout, Context context){
        TextView null_tips = new TextView(context);
        null_tips.setText("報告正在準備中，請稍後。");
        null_tips.setTextColor(Color.BLACK);
        null_tips.setTextSize(18f);
        null_tips.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        null_tips.setPadding(0, 20, 0 ,20);
        linearLayout.addView(null_tips);
    }

    /**
     * Builds the bordered vertical panel used for the measurements and for each suggestion. The
     * layout params are set first, so getLayoutParams returns a LinearLayout.LayoutParams the cast
     * accepts. The 30px top and bottom margins are then put on those params, which are set again.
     */
    public static LinearLayout newLinearLayout(Context context){
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.shape_bg_radius);
        linearLayout.setPadding(20, 20, 20, 20);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.setMargins(0, 30, 0 ,30);
        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }

    /**
     * Adds one label and value row from item_screen_form_half. Unlike the other helpers it is not
     * static, so it needs an instance.
     */
    public void addFormLine(LayoutInflater inflater, LinearLayout linearLayout, String leftStr, String rightStr){
        View line = inflater.inflate(R.layout.item_screen_form_half, null);
        TextView left = line.findViewById(R.id.left);
        TextView right = line.findViewById(R.id.right);

        left.setText(leftStr);
        right.setText(rightStr);

        linearLayout.addView(line);
    }

    /**
     * An empty URL adds nothing. A tap hands the host only this image's URL, through showImages.
     */
    public static void addImageView(final String imgURL, LinearLayout linearLayout, final Context context){
        if(!imgURL.equals("")){
            RecyclerImageView inbody_report = new RecyclerImageView(context);
            inbody_report.setAdjustViewBounds(true);
            inbody_report.setMaxWidth(Utils.getScreenWidth(context));
            inbody_report.setPadding(10,10,10,10);

            // Images are decoded as RGB_565, two bytes per pixel with no alpha, and pass through
            // transformation before display.
            Picasso.get()
                    .load(imgURL)
                    .transform(new transformation())
                    .config(Bitmap.Config.RGB_565)
                    .into(inbody_report);

            //圖片點擊
            inbody_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Context is cast at tap time, not when the view is built.
                    ScreeningReportFragmentListener srfl = (ScreeningReportFragmentListener)context;
                    if(srfl!=null){
                        srfl.showImages(imgURL);
                    }
                }
            });

            linearLayout.addView(inbody_report);

        }
    }

    /**
     * Builds the same image view as addImageView, but a tap hands the host the tapped URL together
     * with Array_imgURL through showGallery.
     */
    public static void addImageViewGallery(final String imgURL, LinearLayout linearLayout, final Context context, final String[] Array_imgURL){
        if(!imgURL.equals("")){
            RecyclerImageView inbody_report = new RecyclerImageView(context);
            inbody_report.setAdjustViewBounds(true);
            inbody_report.setMaxWidth(Utils.getScreenWidth(context));
            inbody_report.setPadding(10,10,10,10);

            Picasso.get()
                    .load(imgURL)
                    .transform(new transformation())
                    .config(Bitmap.Config.RGB_565)
                    .into(inbody_report);

            //圖片點擊
            inbody_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreeningReportFragmentListener srfl = (ScreeningReportFragmentListener)context;
                    if(srfl!=null){
                        srfl.showGallery(imgURL, Array_imgURL);
                    }
                }
            });

            linearLayout.addView(inbody_report);

        }
    }

    /**
     * A descHTML that is itself a valid URL is treated as an image address and wrapped in an img
     * tag; anything else is taken as HTML. Both pass through Utils.formatHTML with 18, and each
     * call adds a new WebView.
     */
    public static void addWebView(String descHTML, LinearLayout linearLayout, Context context){
        WebView webView = new WebView(context);
        String htmlstr;
        if(URLUtil.isValidUrl(descHTML)){
            htmlstr = Utils.formatHTML("<img src='" + descHTML + "' />", 18) ;
        }else{
            htmlstr = Utils.formatHTML(descHTML, 18);
        }
        // The content goes in as UTF-8 text, so "#" or "%" in it stays as written. Relative links
        // in descHTML have no base URL to resolve against.
        webView.loadDataWithBaseURL(null, htmlstr, "text/html", "UTF-8", null);
        // JavaScript is enabled, so scripts inside descHTML run in this view.
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setSupportZoom(true);

        linearLayout.addView(webView);
    }

    /**
     * Renders lab.reco as one bordered panel per entry, in the key order of reco. The count and
     * cancer keys are skipped, and an entry without a non-empty value or value1 adds nothing. A
     * JSONException is caught here and stops all remaining entries; the panel being built at that
     * moment is never added.
     */
    public static void addSuggestion(JSONObject lab, LinearLayout lab_content, Context context){

        try {
            JSONObject reco = lab.getJSONObject("reco");
            Log.i("ORM", "addSuggestion: reco => " + reco.toString());
            if(reco.length() > 0){
                Iterator reco_keys = reco.keys();
                while (reco_keys.hasNext()){

                    String current_key = reco_keys.next().toString();
                    Log.i("ORM", "addSuggestion: reco keys => " + current_key);
                    if(current_key.equals("count") || current_key.equals("cancer")){
                        continue;
                    }

                    // Every other key must map to an object; any other value throws and ends the
                    // loop.
                    JSONObject reco_obj = reco.getJSONObject(current_key);

                    // Only value and value1 decide whether the panel appears; value2 and later
                    // keys are still shown once either of these is filled.
                    if((reco_obj.has("value") && !(reco_obj.getString("value").equals("")))
                            ||
                            (reco_obj.has("value1") && !(reco_obj.getString("value1").equals("")))){

                        LinearLayout linearLayout = newLinearLayout(context);

                        if(reco_obj.has("label") && !(reco_obj.getString("label").equals(""))){
                            addItemTitle(reco_obj.getString("label"), linearLayout, true, context);
                        }

                        String str_values = "";
                        String str_descs = "";
                        // One pass over the entry's keys collects value, value1, value2 and so on
                        // into str_values, one per line. It collects desc, desc1 and so on into
                        // str_descs, each formatted separately, and a desc that is a valid URL
                        // becomes an img tag. The order follows the key iterator.
                        Iterator item_vals = reco_obj.keys();
                        while (item_vals.hasNext()){
                            String c_val = item_vals.next().toString();
                            if(c_val.matches("value\\d*")){
                                str_values += reco_obj.getString(c_val) + "\n";
                            }
                            if(c_val.matches("desc\\d*")){
                                String item_desc_desc = reco_obj.getString(c_val);
                                if(URLUtil.isValidUrl(item_desc_desc)){
                                    str_descs += Utils.formatHTML("<img src='" + item_desc_desc + "' />", 18);
                                }else{
                                    str_descs += Utils.formatHTML(item_desc_desc, 18);
                                }
                            }
                        }
                        // A missing or empty color falls back to black; this colour applies to the
                        // values and the result of every entry except metabolism.
                        String value_color = "";
                        if(reco_obj.has("color") && !(reco_obj.get("color").toString().equals(""))) {
                            value_color = reco_obj.getString("color");
                        }else{
                            value_color = "black";
                        }
                        // metabolism values are always red, 18sp and not underlined; all other
                        // entries use the entry colour at 16sp with underline.
                        if(current_key.equals("metabolism")){
                            addNewTextView(linearLayout, str_values, "red", 18, false, context);
                        }else{
                            addNewTextView(linearLayout, str_values, value_color, 16, true, context);
                        }

                        //value數組
                        if(reco_obj.has("data") && !(reco_obj.get("data").toString().equals(""))) {
                            String item_data = "";
                            for(int i=0; i<reco_obj.getJSONArray("data").length(); i++){
                                item_data += reco_obj.getJSONArray("data").getJSONArray(i).get(0).toString() + " " + reco_obj.getJSONArray("data").getJSONArray(i).get(1).toString() + "<br/>";
                            }
                            addNewTextView(linearLayout, item_data, "", 16, true, context);
                        }

                        if(reco_obj.has("result") && !(reco_obj.get("result").toString().equals(""))) {
                            // The result takes the same colour as the values, black without one.
                            addNewTextView(linearLayout, reco_obj.getString("result"), value_color, 18, false, context);
                        }

                        // The WebView is added even when the entry had no desc keys, in which case
                        // str_descs is empty.
                        addWebView(str_descs, linearLayout, context);

                        //upsell
                        // An empty upsell may come as "" or as an empty array; only an object has
                        // sections.
                        if(reco_obj.optJSONObject("upsell") != null) { //upsell存在

                            // Each key of upsell names a section whose value must be an array. The
                            // four known keys get a heading, any other key an empty one, and an
                            // empty array adds no section.
                            JSONObject upsell = reco_obj.getJSONObject("upsell");

                            Iterator upsell_keys = upsell.keys();
                            while (upsell_keys.hasNext()){

                                String upsell_type = upsell_keys.next().toString();

                                if(upsell.getJSONArray(upsell_type).length() > 0){
                                    String upsell_item_title = "";
                                    switch (upsell_type){
                                        case "dna":
                                            upsell_item_title = "基因測試建議";
                                            break;
                                        case "single":
                                            upsell_item_title = "單項檢查建議";
                                            break;
                                        case "checks":
                                            upsell_item_title = "化驗檢查套餐建議";
                                            break;
                                        case "products":
                                            upsell_item_title = "健康食品建議";
                                            break;
                                    }
                                    TextView item_title = new TextView(context);
                                    item_title.setTextColor(context.getResources().getColor(R.color.font_color));
                                    item_title.setTextSize(18f);
                                    item_title.setPadding(0, 10, 0, 10);
                                    item_title.setText(upsell_item_title);

                                    final List<ProductBean> productBeanList = new ArrayList<ProductBean>();
                                    JSONArray upsell_item = upsell.getJSONArray(upsell_type);
                                    Log.i("ORM", "onComplete: upsell item => " + upsell_item.toString());
                                    // Each product must have an image array, of which only the
                                    // first URL is used, plus an integer ID, a name and a price. A
                                    // missing field throws and ends the suggestions.
                                    for(int i=0; i<upsell_item.length(); i++){

                                        ProductBean productBean = new ProductBean();

                                        JSONObject jsonObject = upsell_item.getJSONObject(i);

                                        JSONArray imgarr = jsonObject.getJSONArray("image");

                                        productBean.productImg = imgarr.getString(0);
                                        productBean.productId = jsonObject.getInt("ID");
                                        productBean.productName = jsonObject.getString("name");
                                        productBean.productPrice = jsonObject.get("price").toString();
                                        productBean.productRegprice = jsonObject.get("price").toString();

                                        productBeanList.add(productBean);
                                    }

                                    // Nested scrolling is off, and the manager below returns false
                                    // from canScrollVertically, so the list never scrolls by
                                    // itself.
                                    NoScrollRecyclerView upsell_item_list = new NoScrollRecyclerView(context);
                                    upsell_item_list.setPadding(0, 20, 0, 20);
                                    upsell_item_list.setHasFixedSize(true);
                                    upsell_item_list.setNestedScrollingEnabled(false);

                                    LinearLayoutManager lym_cbc = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                                        @Override
                                        public boolean canScrollVertically() {
                                            return false;
                                        }
                                    };

                                    upsell_item_list.setLayoutManager(lym_cbc);
                                    ProductsAdapter upsell_adapter = new ProductsAdapter(context, productBeanList);

                                    //ScreeningReport - UpSell productList - item前往詳細頁面
                                    upsell_adapter.setOnItemClickListener(new ProductsAdapter.OnItemClickListener() {
                                        // A tap sends the product's ID to the host, which must
                                        // implement ProductsFragment.ProductFragmentListener; the
                                        // cast happens at tap time.
                                        @Override
                                        public void onItemClick(int position) {
                                            Log.i("ORM", "lx-item" + productBeanList.get(position).productName);
                                            ProductsFragment.ProductFragmentListener pfl = (ProductsFragment.ProductFragmentListener)context;
                                            if(pfl!=null){
                                                pfl.toProductDetails(productBeanList.get(position).productId);
                                            }
                                        }
                                    });

                                    //ScreeningReport - UpSell productList - 前往購物車
                                    upsell_adapter.setOnToCartClickListener(new ProductsAdapter.OnToCartClickListener() {
                                        @Override
                                        public void OnToCartClick() {
                                            ProductsFragment.ProductFragmentListener pfl = (ProductsFragment.ProductFragmentListener)context;
                                            if(pfl!=null){
                                                pfl.toCart();
                                            }
                                        }
                                    });

                                    // The section heading is handed to the adapter as its header
                                    // view instead of being added to the panel.
                                    upsell_adapter.setHeaderView(item_title);

                                    upsell_item_list.setAdapter(upsell_adapter);

                                    linearLayout.addView(upsell_item_list);
                                }

                            }

                        }

                        // The panel is attached only once all its parts are built, so an exception
                        // while building it adds nothing for that entry.
                        lab_content.addView(linearLayout);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Picasso transformation applied to every report image. The target width is the source width,
     * and the height comes from the aspect ratio: a 1000x750 image gives a ratio of 0.75 and a
     * height of 750. A zero width or a zero computed height returns the source unchanged.
     */
    public static class transformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {

            int targetWidth = source.getWidth();
            Log.i("ORM", "source.getHeight()=" + source.getHeight() + ",source.getWidth()="+source.getWidth()+",targetWidth="+targetWidth);
            if (source.getWidth()!=0 && source.getWidth()>=targetWidth) {//如果图片小于设置的宽度，则返回原图
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                if (targetHeight != 0 && targetWidth != 0) {
                    Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                    // Picasso expects the input to be recycled when a different bitmap is
                    // returned; recycling it when the result is the same object would destroy the
                    // result.
                    if (result != source) {
                        // Same bitmap is returned if sizes are the same
                        source.recycle();
                    }
                    source = result;
                }
            }
            return source;
        }

        /**
         * Picasso uses this string in its cache key, so every image with this transformation gets
         * the same suffix.
         */
        @Override
        public String key() {
            return "transformation" + " desiredWidth";
        }
    }

    /**
     * Implemented by the host Activity. Both image helpers cast their Context to it on tap, so a
     * host without it fails at that cast.
     */
    public interface ScreeningReportFragmentListener{
        void showGallery(String imgURL ,String[] Array_imgURL);
        void showImages(String imgURL);
    }
}

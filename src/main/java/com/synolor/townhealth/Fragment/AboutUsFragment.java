/*
 * Shows the about page, with the company profile as HTML in a WebView and a list of doctor cards
 * below it. onAttach keeps the context, and onCreateView finds the views and calls initView.
 * initView starts two independent JSON requests against the domain from the string resources. The
 * first fills the WebView from the html field. The second turns the data array into DoctorInfoBean
 * objects and hands them to the inner ContentAdapter. The progress bar shows until the doctor
 * request answers, whatever the profile request does.
 */
package com.synolor.townhealth.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolor.townhealth.Bean.DoctorInfoBean;
import com.synolor.townhealth.Custom.MyJSInterface;
import com.synolor.townhealth.Custom.MyWebViewClient;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//關於康健
public class AboutUsFragment extends Fragment {
    /**
     * Context saved in onAttach, which runs before onCreateView, so initView can use it for the
     * requests, the adapter and the JS bridge.
     */
    private Context mActivity;
    private String TownHealthDomain;
    private WebView company_profile;
    private ProgressBar progressBar;
    private TextView tv_head;
    private RecyclerView rv_aboutus;
    private List<DoctorInfoBean> doctorInfoBeanlist;
    private JSONArray jsonArray;
    private String json_string;
    private  DoctorInfoBean doctorInfoBean;
    /**
     * Prefix for this class's log messages.
     */
    private final String packagename = "AboutUsFragment - ";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        company_profile = view.findViewById(R.id.tv_company_profile);
        rv_aboutus = view.findViewById(R.id.rv_aboutus);
        tv_head = view.findViewById(R.id.tv_about_doc_title);
        progressBar = view.findViewById(R.id.progressBar_about_us);
        // Must follow the lookups above, because initView uses every one of these views.
        initView();
        return view;
    }

    private void initView() {
        progressBar.setVisibility(View.VISIBLE);
        // Both request URLs are built by appending a path to this base.
        TownHealthDomain = getString(R.string.Townhealth_domain);
        //第一個取後台內容api
        String URL = TownHealthDomain + "app/app-get-content/";
        // Asks for the content titled 關於康健; the callback expects an html field in the reply.
        new JSONResponse(mActivity, URL, "title=關於康健", new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                // If the reply has no html field, the error is logged and json_string keeps its
                // earlier value, which is null on the first load, and that value still goes to
                // formatHTML below.
                try {
                    json_string = json.getString("html");
                } catch (Exception e) {
                    Log.e("ORM", packagename+"get json error : " + e.toString());
                }

                // The HTML goes in as UTF-8 text, so the Chinese text decodes and "#" or "%" in it
                // stays as written.
                company_profile.loadDataWithBaseURL(null, Utils.formatHTML(json_string, 18), "text/html", "UTF-8", null);
                // JavaScript must be on for page script to reach the bridge added below.
                WebSettings webSettings = company_profile.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setSupportZoom(true);
                // Page script reaches MyJSInterface as imagelistener, so
                // imagelistener.openImage(img, imgs) opens the image gallery.
                company_profile.addJavascriptInterface(new MyJSInterface(mActivity), "imagelistener");
                company_profile.setWebViewClient(new MyWebViewClient());
            }
        });

        company_profile.setOnClickListener((v)->{

        });

        //第二個取關於我們內容api
        String dr_URL = TownHealthDomain+ "app/app-about/";
        // canScrollVertically returns false, so the doctor list never scrolls vertically by
        // itself.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv_aboutus.setLayoutManager(linearLayoutManager);

        // Runs independently of the profile request, and either reply may arrive first.
        new JSONResponse(mActivity, dr_URL, new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                // The bar is hidden and the heading shown before parsing, so they change even when
                // the reply cannot be parsed.
                progressBar.setVisibility(View.GONE);
                tv_head.setVisibility(View.VISIBLE);
                try {
                    jsonArray = new JSONArray();
                    // A missing data array or any missing doctor key throws. The catch logs it and
                    // no adapter is set, so the list stays empty.
                    jsonArray = json.getJSONArray("data");
                    doctorInfoBeanlist = new ArrayList<>();
                    // Builds one DoctorInfoBean per array element, in server order; an empty array
                    // gives an adapter with no rows.
                    for (int i =0; i<jsonArray.length() ; i++){
                        doctorInfoBean = new DoctorInfoBean();
                        doctorInfoBean.cnname = jsonArray.getJSONObject(i).getString("cnname");
                        doctorInfoBean.engname = jsonArray.getJSONObject(i).getString("engname");
                        doctorInfoBean.address = jsonArray.getJSONObject(i).getString("address");
                        doctorInfoBean.contact = jsonArray.getJSONObject(i).getString("contact");
                        doctorInfoBean.qualification = jsonArray.getJSONObject(i).getString("qualification");
                        doctorInfoBean.service = jsonArray.getJSONObject(i).getString("service");
                        doctorInfoBean.specialty = jsonArray.getJSONObject(i).getString("specialty");
                        doctorInfoBeanlist.add(doctorInfoBean);
                    }
                    // Created only after every element has parsed, so a single bad entry leaves no
                    // partial list.
                    ContentAdapter adapter = new ContentAdapter(mActivity,doctorInfoBeanlist);
                    rv_aboutus.setAdapter(adapter);
                } catch (Exception e) {
                    Log.e("ORM", packagename+"get doctor json error : " + e.toString());
                }
            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }


    /**
     * Shows one item_doctor_info row per DoctorInfoBean, prefixing each field with its Chinese
     * label.
     */
    private class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentHolder>{
        private final Context context;
        private List<DoctorInfoBean> DoctorInfoBeanList;
        public ContentAdapter(Context context, List<DoctorInfoBean> DoctorInfoBeanList) {
            this.context = context;
            this.DoctorInfoBeanList = DoctorInfoBeanList;
        }

        @Override
        public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so the RecyclerView adds the row itself, while parent still
            // supplies layout params.
            View v  = LayoutInflater.from(context).inflate(R.layout.item_doctor_info,parent,false);
            ContentHolder holder = new ContentHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ContentHolder holder, int position) {
            // Reads the fragment's doctorInfoBeanlist field, which refers to the same list this
            // adapter received, so rows line up with getItemCount.
            holder.cn_name.setText(doctorInfoBeanlist.get(position).cnname);
            holder.eng_name.setText(doctorInfoBeanlist.get(position).engname);
            holder.address.setText("地址: "+doctorInfoBeanlist.get(position).address);
            holder.service.setText("服務: "+doctorInfoBeanlist.get(position).service);
            holder.specialty.setText("科室: "+doctorInfoBeanlist.get(position).specialty);
            holder.qualification.setText("資歷: "+doctorInfoBeanlist.get(position).qualification);
            holder.contact.setText("電話: "+doctorInfoBeanlist.get(position).contact);
        }

        @Override
        public int getItemCount() {
            // The count comes from the list given to the constructor.
            return DoctorInfoBeanList.size();
        }

        public class ContentHolder extends RecyclerView.ViewHolder{
            private TextView cn_name,eng_name,address,service,specialty,qualification,contact;

            /**
             * Looks up the seven TextViews once per inflated row, so binding only has to set text.
             */
            public ContentHolder(View itemView) {
                super(itemView);
                cn_name = itemView.findViewById(R.id.tv_doc_cnname);
                eng_name = itemView.findViewById(R.id.tv_doc_engname);
                service = itemView.findViewById(R.id.tv_doc_service);
                address = itemView.findViewById(R.id.tv_doc_address);
                contact = itemView.findViewById(R.id.tv_doc_contact);
                qualification = itemView.findViewById(R.id.tv_doc_qualification);
                specialty = itemView.findViewById(R.id.tv_doc_specialty);
            }
        }
    }
}

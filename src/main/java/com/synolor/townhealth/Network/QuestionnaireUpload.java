/*
 * Builds a form-encoded save request for one booking's questionnaire answers in the constructor,
 * then hands it and the upload URL to JSONResponse with a completion callback. The AsyncTask part
 * only shows a progress dialog in onPreExecute. The callback later dismisses that dialog and shows
 * a toast, so execute() has to be called for the dialog to exist by then.
 */
package com.synolor.townhealth.Network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.synolor.townhealth.Bean.QuestionnaireBean;
import com.synolor.townhealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class QuestionnaireUpload extends AsyncTask<String, Void, String> {

    public String uploadUrl;
    private List<QuestionnaireBean> questionnaireBeanList;
    private Context mContext;
    private List<QuestionnaireBean> questionnaireBeanList3;
    private String queryString;
    private int userid, bookingid, labID ;
    ProgressDialog loading;
    private Context c ;

    public QuestionnaireUpload(Context context, int userid,int bookingid,int labID ,List<QuestionnaireBean> questionnaireBeanList,List<QuestionnaireBean> questionnaireBeanList3) {
        this.mContext = context;
        this.questionnaireBeanList = questionnaireBeanList ;
        this.userid = userid;
        this.bookingid = bookingid ;
        this.labID = labID;
        c = context ;
        uploadUrl = "https://clinic-portal.example/app/app-questionnaire/";
        // With userid 5, bookingid 9 and labID 2 this starts as
        // action=save&userid=5&bookingid=9&labID=2. Each answer then appends &name=value: a name
        // q1 with answer a&b adds &q1=a%26b.
        queryString = "action=save&userid=" + userid + "&bookingid=" + bookingid + "&labID=" + labID ;
        Log.i("ORM", "url str :" + queryString);
        for (int i = 0; i < questionnaireBeanList.size(); i++) {
            String answer = "";
            // An empty or null answer is still sent as the name with an empty value, so every item
            // in this list appears in the request; names themselves are appended unencoded.
            if (TextUtils.isEmpty(questionnaireBeanList.get(i).answer)) {
                queryString = queryString + "&" + questionnaireBeanList.get(i).name + "=" + answer;
            } else {
                answer = encodeValue(questionnaireBeanList.get(i).answer.toString());
                queryString = queryString + "&" + questionnaireBeanList.get(i).name + "=" + answer;
            }
        }
        for (int i = 0; i < questionnaireBeanList3.size(); i++) {
            String answer = "";
            // Items of type title are skipped entirely; type must be non-null here or equals
            // throws a NullPointerException.
            if(!questionnaireBeanList3.get(i).type.equals("title")) {
                if (TextUtils.isEmpty(questionnaireBeanList3.get(i).answer)) {
                    queryString = queryString + "&" + questionnaireBeanList3.get(i).name + "=" + answer;
                } else {
                    answer = encodeValue(questionnaireBeanList3.get(i).answer.toString());
                    queryString = queryString + "&" + questionnaireBeanList3.get(i).name + "=" + answer;
                }
            }
        }
        Log.i("ORM", "url str 1:" + queryString);

        new JSONResponse(mContext, uploadUrl, queryString, new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                // loading is assigned only in onPreExecute; any exception inside this block is
                // logged and not rethrown.
                try {
                    loading.dismiss();
                    Toast.makeText(c,"儲存成功",Toast.LENGTH_SHORT).show();
                    Log.i("ORM", "json data:" + json.toString());
                } catch (Exception e) {
                    Log.e("ORM", "upload qustionnaire error :" + e.toString());
                }
            }
        });
    }

    // Keeps '&' and '=' in answers from breaking the form parameters
    private static String encodeValue(String value) {
        try {
            // Every Java platform must support UTF-8, so the raw-value fallback below is not
            // expected to run; spaces are encoded as +.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // No background work is done; the request is started from the constructor and its result
        // is handled in the callback passed there.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The last two arguments make the dialog indeterminate and cancelable.
        loading = ProgressDialog.show(
                mContext
                , mContext.getResources().getString(R.string.pleasewait)
                , mContext.getResources().getString(R.string.uploading)
                , true
                , true);
    }
}

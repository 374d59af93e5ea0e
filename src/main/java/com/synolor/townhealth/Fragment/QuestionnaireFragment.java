/*
 * Loads a booking's questionnaire from the server and shows it in a RecyclerView through
 * QuestionnaireAdapter. The fragment reads user, booking and lab ids from its arguments and sends
 * them to the questionnaire endpoint. It turns the three JSON arrays of the reply into beans:
 * basic and family entries go into one list, personal entries into a second. When the adapter
 * reports a save, refreshQuestion fetches the same data again and installs a new adapter with the
 * same save listener, so every later save reloads too. The context used for requests, the layout
 * manager and the adapter comes from onAttach, which runs before onCreateView.
 */
package com.synolor.townhealth.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.synolor.townhealth.Adapter.QuestionnaireAdapter;
import com.synolor.townhealth.Bean.QuestionnaireBean;
import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireFragment extends Fragment {
    /**
     * Prefix put in front of log messages so that errors from this fragment can be told apart
     * under the shared "ORM" log tag.
     */
    private final String packagename = "QuestionnaireFragment - ";

    private QuestionnaireAdapter adapter;

    private Context mActivity;
    private RecyclerView ques_content;
    private ProgressBar progressBar;
    private Calendar myCalendar;
    /**
     * Scratch beans that are reassigned on each loop pass while parsing. Each finished bean is
     * stored in a list, so these fields only hold the last entry built.
     */
    private QuestionnaireBean questionnaireBean,questionnaireBean_part3;

    /**
     * The initial load empties these two lists, then appends to them, so a recreated view does not
     * show its questions twice. refreshQuestion builds its own fresh lists instead of reusing them.
     */
    List<QuestionnaireBean> questionnaireBeanList = new ArrayList<>(),questionnaireBeanList3 = new ArrayList<>();

    private LinearLayout questionnaire_content;

    /**
     * Hold the arrays of the latest response. Both the first load and each refresh overwrite them.
     */
    private JSONArray info_JsonArray, family_JsonArray,personal_JsonArray;

    String URL = "https://clinic-portal.example/app/app-questionnaire/";
    /**
     * Ids copied from the fragment arguments and sent with every request, both the first load and
     * each refresh.
     */
    int userid,bookingid,labID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnaire, null);

        ques_content = (RecyclerView) view.findViewById(R.id.rv_ques_content);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_question);

        // Expects an arguments bundle. Bundle.getInt returns 0 for a missing key, so an absent id
        // is sent as 0 instead of failing here.
        userid = getArguments().getInt("userid");
        bookingid = getArguments().getInt("bookingid");
        labID = getArguments().getInt("labID");

        // initView uses ques_content, progressBar and the three ids, so it must run after they are
        // assigned above.
        initView();

        return view;
    }

    private void initView()
    {
        // The spinner shows until the callback hides it. ques_content, however, is made visible
        // right after the request is started, not inside the callback.
        ques_content.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        // The layout manager is set before any adapter, which the callback attaches later.
        ques_content.setLayoutManager(new LinearLayoutManager(mActivity));

        // The ids go as a form-encoded string, for example userid=7&bookingid=12&labID=3, and the
        // parsed reply is handed to onComplete.
        new JSONResponse(mActivity, URL, "userid=" + userid + "&bookingid=" + bookingid +"&labID=" + labID, new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                questionnaireBeanList.clear();
                questionnaireBeanList3.clear();
                try {
                    info_JsonArray = new JSONArray();
                    family_JsonArray = new JSONArray();
                    personal_JsonArray = new JSONArray();
                    // getJSONArray throws when a key is missing or not an array. The catch below
                    // then logs it, and the adapter is still built from whatever entries were
                    // parsed before the failure, possibly none.
                    info_JsonArray = json.getJSONArray("basic");
                    family_JsonArray = json.getJSONArray("family");
                    personal_JsonArray = json.getJSONArray("personal");
                    // Each basic entry is an array of question, type, name and answer, with an
                    // optional fifth element listing the choices. For example,
                    // ["Q","t","n","a",["x","y"]] yields option {"x","y"}, while a four-element
                    // entry leaves option unset.
                    for (int i =0; i < info_JsonArray.length(); i++)
                    {
                        questionnaireBean = new QuestionnaireBean();
                        questionnaireBean.question = info_JsonArray.getJSONArray(i).get(0).toString();
                        questionnaireBean.type = info_JsonArray.getJSONArray(i).get(1).toString();
                        questionnaireBean.name = info_JsonArray.getJSONArray(i).get(2).toString();
                        questionnaireBean.answer = info_JsonArray.getJSONArray(i).get(3).toString();
                        if (info_JsonArray.getJSONArray(i).length() > 4)
                        {
                            questionnaireBean.option = new String[info_JsonArray.getJSONArray(i).getJSONArray(4).length()];
                            for (int y = 0; y < info_JsonArray.getJSONArray(i).getJSONArray(4).length(); y++)
                            {
                                questionnaireBean.option[y] = info_JsonArray.getJSONArray(i).getJSONArray(4).get(y).toString();
                            }
                        }
                        questionnaireBeanList.add(questionnaireBean);
                    }

                    // Family entries use the same layout, except that index 3 holds several
                    // answers. mul_answer starts as a new empty list and stays empty when the text
                    // of that element is empty.
                    for (int i = 0; i < family_JsonArray.length(); i++)
                    {
                        questionnaireBean = new QuestionnaireBean();
                        questionnaireBean.question = family_JsonArray.getJSONArray(i).get(0).toString();
                        questionnaireBean.type = family_JsonArray.getJSONArray(i).get(1).toString();
                        questionnaireBean.name = family_JsonArray.getJSONArray(i).get(2).toString();
                        questionnaireBean.mul_answer = new ArrayList<String>();
                        if (!TextUtils.isEmpty(family_JsonArray.getJSONArray(i).get(3).toString()))
                        {
                            for (int t =0 ; t < family_JsonArray.getJSONArray(i).getJSONArray(3).length(); t++)
                            {
                                questionnaireBean.mul_answer.add(family_JsonArray.getJSONArray(i).getJSONArray(3).get(t).toString());
                            }
                        }
                        // As with basic entries, a fifth element is copied into option in its
                        // original order.
                        if (family_JsonArray.getJSONArray(i).length() > 4)
                        {
                            questionnaireBean.option = new String[family_JsonArray.getJSONArray(i).getJSONArray(4).length()];
                            for (int j = 0; j < family_JsonArray.getJSONArray(i).getJSONArray(4).length(); j++)
                            {
                                questionnaireBean.option[j] = family_JsonArray.getJSONArray(i).getJSONArray(4).get(j).toString();
                            }
                        }
                        // Family beans join the same list as the basic ones, after all basic
                        // entries, so the adapter receives them in that order.
                        questionnaireBeanList.add(questionnaireBean);
                    }

                    // Personal entries go to the second list and may be as short as question and
                    // type. With only two elements, name, answer and option are left unset.
                    for (int j =0; j < personal_JsonArray.length(); j++)
                    {
                        questionnaireBean_part3 = new QuestionnaireBean();
                        questionnaireBean_part3.question = personal_JsonArray.getJSONArray(j).get(0).toString();
                        questionnaireBean_part3.type = personal_JsonArray.getJSONArray(j).get(1).toString();
                        // Index 3 is read inside this branch, so an entry with more than two
                        // elements needs at least four, or the read throws.
                        if (personal_JsonArray.getJSONArray(j).length() > 2) {
                            questionnaireBean_part3.name = personal_JsonArray.getJSONArray(j).get(2).toString();
                            questionnaireBean_part3.answer = personal_JsonArray.getJSONArray(j).get(3).toString();
                            // Exactly four elements means an answer without choices, which may be
                            // a single value or a list.
                            if (personal_JsonArray.getJSONArray(j).length() == 4)
                            {
                                // an answer holding "[" is a list of several answers
                                if (personal_JsonArray.getJSONArray(j).get(3).toString().contains("["))
                                {
                                    for (int k = 0; k < personal_JsonArray.getJSONArray(j).getJSONArray(3).length(); k++)
                                    {
                                        questionnaireBean_part3.mul_answer.add(personal_JsonArray.getJSONArray(j).getJSONArray(3).get(k).toString());
                                    }
                                }else
                                {
                                    questionnaireBean_part3.answer = personal_JsonArray.getJSONArray(j).get(3).toString();
                                }
                            }
                            // Entries with five or more elements get the same answer handling,
                            // plus the choices array at index 4, copied into option in order.
                            if (personal_JsonArray.getJSONArray(j).length() > 4) {
                                if (personal_JsonArray.getJSONArray(j).get(3).toString().contains("["))
                                {
                                    for (int k = 0; k < personal_JsonArray.getJSONArray(j).getJSONArray(3).length(); k++)
                                    {
                                        questionnaireBean_part3.mul_answer.add(personal_JsonArray.getJSONArray(j).getJSONArray(3).get(k).toString());
                                    }
                                }else
                                {
                                    questionnaireBean_part3.answer = personal_JsonArray.getJSONArray(j).get(3).toString();
                                }
                                questionnaireBean_part3.option = new String[personal_JsonArray.getJSONArray(j).getJSONArray(4).length()];
                                for (int k = 0; k < personal_JsonArray.getJSONArray(j).getJSONArray(4).length(); k++) {
                                    questionnaireBean_part3.option[k] = personal_JsonArray.getJSONArray(j).getJSONArray(4).get(k).toString();
                                }
                            }
                        }
                        // Every personal entry is added, whatever its length, so the second list
                        // matches the personal array one to one.
                        questionnaireBeanList3.add(questionnaireBean_part3);
                    }

                } catch (Exception e) {
                    // Any exception stops parsing at the failing entry. Execution then continues
                    // to the adapter setup below with the partial lists.
                    Log.e("ORM", packagename + "Get json error: " + e.toString());
                }

                // The first list holds basic then family entries; the second holds personal
                // entries.
                adapter = new QuestionnaireAdapter(mActivity, userid, bookingid,labID, questionnaireBeanList,questionnaireBeanList3);
                ques_content.setAdapter(adapter);

                // After each save the adapter calls back here, which reloads the whole
                // questionnaire from the server.
                adapter.setOnSaveDataListener(new QuestionnaireAdapter.SaveDataListener() {
                    @Override
                    public void SaveData() {
                        refreshQuestion();
                    }
                });

                // The spinner is hidden only after the adapter is attached, including after a
                // parse failure.
                progressBar.setVisibility(View.GONE);
            }
        });
        ques_content.setVisibility(View.VISIBLE);
    }

    /**
     * Repeats the initial request and parsing, but into fresh local lists, then swaps in a new
     * adapter. The spinner is not shown. If a JSONException is thrown, the new adapter is never
     * built and the list keeps the adapter from before the save.
     */
    private void refreshQuestion()
    {
        new JSONResponse(mActivity, URL, "userid=" + userid + "&bookingid=" + bookingid + "&labID=" + labID, new JSONResponse.onComplete() {
            @Override
            public void onComplete(JSONObject json) {
                try {
                    // Local lists, so the adapter being replaced keeps its own lists untouched
                    // while this response is parsed.
                    List<QuestionnaireBean> Listafter1 = new ArrayList<>(), Listafter2 = new ArrayList<>();
                    info_JsonArray = new JSONArray();
                    family_JsonArray = new JSONArray();
                    personal_JsonArray = new JSONArray();
                    info_JsonArray = json.getJSONArray("basic");
                    family_JsonArray = json.getJSONArray("family");
                    personal_JsonArray = json.getJSONArray("personal");
                    for (int i = 0; i < info_JsonArray.length(); i++) {
                        questionnaireBean = new QuestionnaireBean();
                        questionnaireBean.question = info_JsonArray.getJSONArray(i).get(0).toString();
                        questionnaireBean.type = info_JsonArray.getJSONArray(i).get(1).toString();
                        questionnaireBean.name = info_JsonArray.getJSONArray(i).get(2).toString();
                        questionnaireBean.answer = info_JsonArray.getJSONArray(i).get(3).toString();
                        if (info_JsonArray.getJSONArray(i).length() > 4) {
                            questionnaireBean.option = new String[info_JsonArray.getJSONArray(i).getJSONArray(4).length()];
                            for (int y = 0; y < info_JsonArray.getJSONArray(i).getJSONArray(4).length(); y++) {
                                questionnaireBean.option[y] = info_JsonArray.getJSONArray(i).getJSONArray(4).get(y).toString();
                            }
                        }
                        Listafter1.add(questionnaireBean);
                    }

                    for (int i = 0; i < family_JsonArray.length(); i++) {
                        questionnaireBean = new QuestionnaireBean();
                        questionnaireBean.question = family_JsonArray.getJSONArray(i).get(0).toString();
                        questionnaireBean.type = family_JsonArray.getJSONArray(i).get(1).toString();
                        questionnaireBean.name = family_JsonArray.getJSONArray(i).get(2).toString();
                        questionnaireBean.mul_answer = new ArrayList<String>();
                        if (!TextUtils.isEmpty(family_JsonArray.getJSONArray(i).get(3).toString())) {
                            for (int t = 0; t < family_JsonArray.getJSONArray(i).getJSONArray(3).length(); t++) {
                                questionnaireBean.mul_answer.add(family_JsonArray.getJSONArray(i).getJSONArray(3).get(t).toString());
                            }
                        }
                        if (family_JsonArray.getJSONArray(i).length() > 4) {
                            questionnaireBean.option = new String[family_JsonArray.getJSONArray(i).getJSONArray(4).length()];
                            for (int j = 0; j < family_JsonArray.getJSONArray(i).getJSONArray(4).length(); j++) {
                                questionnaireBean.option[j] = family_JsonArray.getJSONArray(i).getJSONArray(4).get(j).toString();
                            }
                        }
                        Listafter1.add(questionnaireBean);
                    }

                    // Personal entries are parsed exactly as in initView, with the same rule that
                    // index 3 is read once an entry has more than two elements.
                    for (int j = 0; j < personal_JsonArray.length(); j++) {
                        questionnaireBean_part3 = new QuestionnaireBean();
                        questionnaireBean_part3.question = personal_JsonArray.getJSONArray(j).get(0).toString();
                        questionnaireBean_part3.type = personal_JsonArray.getJSONArray(j).get(1).toString();
                        if (personal_JsonArray.getJSONArray(j).length() > 2) {
                            questionnaireBean_part3.name = personal_JsonArray.getJSONArray(j).get(2).toString();
                            questionnaireBean_part3.answer = personal_JsonArray.getJSONArray(j).get(3).toString();
                            if (personal_JsonArray.getJSONArray(j).length() == 4)
                            {
                                if (personal_JsonArray.getJSONArray(j).get(3).toString().contains("["))
                                {
                                    for (int k = 0; k < personal_JsonArray.getJSONArray(j).getJSONArray(3).length(); k++)
                                    {
                                        questionnaireBean_part3.mul_answer.add(personal_JsonArray.getJSONArray(j).getJSONArray(3).get(k).toString());
                                    }
                                }else
                                {
                                    questionnaireBean_part3.answer = personal_JsonArray.getJSONArray(j).get(3).toString();
                                }
                            }
                            if (personal_JsonArray.getJSONArray(j).length() > 4) {
                                if (personal_JsonArray.getJSONArray(j).get(3).toString().contains("["))
                                {
                                    for (int k = 0; k < personal_JsonArray.getJSONArray(j).getJSONArray(3).length(); k++)
                                    {
                                        questionnaireBean_part3.mul_answer.add(personal_JsonArray.getJSONArray(j).getJSONArray(3).get(k).toString());
                                    }
                                }else
                                {
                                    questionnaireBean_part3.answer = personal_JsonArray.getJSONArray(j).get(3).toString();
                                }
                                questionnaireBean_part3.option = new String[personal_JsonArray.getJSONArray(j).getJSONArray(4).length()];
                                for (int k = 0; k < personal_JsonArray.getJSONArray(j).getJSONArray(4).length(); k++) {
                                    questionnaireBean_part3.option[k] = personal_JsonArray.getJSONArray(j).getJSONArray(4).get(k).toString();
                                }
                            }
                        }
                        // Each personal bean is appended whatever its length, so Listafter2
                        // mirrors the personal array.
                        Listafter2.add(questionnaireBean_part3);
                    }
                    // The new adapter reloads after a save, like the one created in initView.
                    adapter = new QuestionnaireAdapter(mActivity, userid, bookingid,labID, Listafter1, Listafter2);
                    ques_content.setAdapter(adapter);
                    // The listener is registered again on the new adapter, so the save-then-reload
                    // cycle continues for later saves.
                    adapter.setOnSaveDataListener(new QuestionnaireAdapter.SaveDataListener() {
                        @Override
                        public void SaveData() {
                            refreshQuestion();
                        }
                    });
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for use as the context of requests, the layout manager and the adapters. onAttach
        // runs before onCreateView, so it is set by the time initView uses it.
        mActivity = context;
    }

}

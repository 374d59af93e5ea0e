/*
 * Renders a whole health questionnaire as one RecyclerView item whose widgets are built at runtime
 * from two lists of question beans, and writes the user's edits back into those beans before
 * uploading them. onBindViewHolder turns each question of the first list into a widget in the
 * personal-info or family-history container. It turns each question of the second list into a
 * widget in one of several section containers, chosen by index ranges that shift with the gender
 * answer read from the first list. Every widget's listener writes the current answer into a
 * per-question string slot in part1_value or part3_value. Each save button in the holder asks for
 * confirmation and then calls submit, which copies the slots into the beans, starts a
 * QuestionnaireUpload with both lists and then notifies the optional SaveDataListener.
 */
package com.synolor.townhealth.Adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.synolor.townhealth.Bean.QuestionnaireBean;
import com.synolor.townhealth.Network.QuestionnaireUpload;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QuestionnaireAdapter extends RecyclerView.Adapter<QuestionnaireAdapter.QuestionnaireHolder> {
    /**
     * First question list. The question at index i pairs with part1_value[i], and the question at
     * index 2 must carry the gender answer that onBindViewHolder reads.
     */
    private List<QuestionnaireBean> questionnaireBeanList;
    /**
     * Second question list. The question at index i pairs with part3_value[i], and its index alone
     * decides which section container shows the question.
     */
    private final List<QuestionnaireBean> questionnaireBeanList3;
    private Context context;
    /**
     * Current answer for each question of the first list, indexed like that list. It is
     * reallocated on every bind, seeded from stored answers and then overwritten by the widget
     * listeners. A slot stays null when nothing was stored and the user has not touched the
     * widget, and submit copies that null into the bean.
     */
    private String[] part1_value;
    /**
     * Option labels shown by the most recently opened long-list dialog. One array is shared by all
     * such dialogs and replaced each time one opens, and the row-click callback reads the picked
     * label from it by index.
     */
    private String[] manyChoice;
    /**
     * Prefix written before the message in this adapter's error logs.
     */
    private final String packagename = "QuestionnaireAdapter - ";
    /**
     * Current answer for each question of the second list, indexed like that list. It is filled
     * the same way as part1_value, and submit copies every slot except those of "title" questions.
     */
    private String[] part3_value;
    /**
     * Passed unchanged to QuestionnaireUpload by submit.
     */
    private int userId, bookingid, labID;
    /**
     * Set on each bind from the third answer of the first list. Every section-routing branch calls
     * equals on it, so it must not be null when a second-list question is placed.
     */
    private String gender = "";
    /**
     * Row preselected when a long-list dialog opens. One field is shared by all such dialogs and
     * it changes only on a match or a pick. So a question whose slot matches no option opens with
     * the row chosen last in any dialog.
     */
    private int default_check = 0;

    private LinearLayout ll_personalinfo;

    /**
     * Stores both lists by reference rather than copying them. submit writes the answers into the
     * same bean objects the caller holds, and QuestionnaireUpload receives those same lists.
     */
    public QuestionnaireAdapter(Context context, int userid, int bookingid, int labID, List<QuestionnaireBean> questionnaireBeanList, List<QuestionnaireBean> questionnaireBeanList3) {
        this.context = context;
        this.questionnaireBeanList = questionnaireBeanList;
        this.questionnaireBeanList3 = questionnaireBeanList3;
        this.userId = userid;
        this.bookingid = bookingid;
        this.labID = labID;
    }

    @Override
    public QuestionnaireHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself. Passing parent
        // still lets the layout params from the XML apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_questionnaire_list, parent, false);
        ll_personalinfo = (LinearLayout) view.findViewById(R.id.ll_personalinfo);
        // The holder constructor looks up every section container and wires each save button to
        // its confirmation listener.
        QuestionnaireHolder questionnaireHolder = new QuestionnaireHolder(view);
        return questionnaireHolder;
    }

    @Override
    public void onBindViewHolder(QuestionnaireHolder holder, int position) {
        // Fresh slots start as null. The loops below fill a slot only from a matching stored
        // answer or from a later user edit.
        part1_value = new String[questionnaireBeanList.size()];
        part3_value = new String[questionnaireBeanList3.size()];
        // Precondition: the first list has at least three entries. The answer of the question at
        // index 2 then selects which set of section index ranges the second loop uses.
        gender = questionnaireBeanList.get(2).answer;

        // The bean's type picks the widget kind: "text", "radio", "date" or "multiple". Any other
        // type adds no view and leaves its slot null.
        for (int i = 0; i < questionnaireBeanList.size(); i++) {
            // The listeners below fire long after the loop ends, so they capture this final copy
            // of i to find their own slot.
            final int info_cursor = i;
            switch (questionnaireBeanList.get(i).type) {
                case "text":
                    TextView tv = new TextView(context);
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv.setTextColor(holder.itemView.getResources().getColor(R.color.black));
                    // Questions are numbered from 1, so index 0 is labelled "1." followed by the
                    // question text.
                    tv.setText((i + 1) + "." + questionnaireBeanList.get(i).question.toString());
                    tv.setPadding(0, 10, 0, 10);
                    final EditText et = new EditText(context);
                    et.setText(questionnaireBeanList.get(i).answer);
                    // Seeding the slot means an untouched field still submits the answer that was
                    // stored before.
                    part1_value[info_cursor] = questionnaireBeanList.get(i).answer;
                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Clearing the field stores an empty string rather than null, so the
                            // question submits "" from then on.
                            if (TextUtils.isEmpty(s)) {
                                part1_value[info_cursor] = "";
                            } else {
                                part1_value[info_cursor] = et.getText().toString();
                            }
                        }
                    });
                    holder.layout_personal_info.addView(tv);
                    holder.layout_personal_info.addView(et);
                    break;

                case "radio":
                    RadioGroup group = new RadioGroup(context);
                    // One radio button per option, in option order.
                    for (int j = 0; j < questionnaireBeanList.get(i).option.length; j++) {
                        RadioButton rb = new RadioButton(context);
                        rb.setText(questionnaireBeanList.get(i).option[j]);
                        // Ids are consecutive from a fixed base, so the buttons within one group
                        // get distinct ids. The listener resolves the checked id with
                        // group.findViewById, which searches only this group's own buttons.
                        rb.setId(2131231076 + j);
                        // The stored answer may be null after a save that left the slot null,
                        // so equals is called on the option. The slot stays null when no option
                        // matches.
                        if (questionnaireBeanList.get(i).option[j].equals(questionnaireBeanList.get(i).answer)) {
                            // The button is checked before the listener is attached, so this
                            // preset fires no callback, and the slot is seeded by hand on the next
                            // line.
                            rb.setChecked(true);
                            part1_value[info_cursor] = questionnaireBeanList.get(i).answer;
                        }
                        group.addView(rb);
                    }
                    // Each change of the checked button overwrites this question's slot with that
                    // button's label.
                    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
                            Log.i("ORM", "checkbutton value: " + tempButton.getText().toString());
                            part1_value[info_cursor] = tempButton.getText().toString();
                            Log.i("ORM", "value = " + part1_value[info_cursor]);
                        }
                    });
                    TextView tv_radio = new TextView(context);
                    tv_radio.setPadding(0, 10, 0, 10);
                    tv_radio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv_radio.setTextColor(holder.itemView.getResources().getColor(R.color.black));
                    tv_radio.setText((i + 1) + "." + questionnaireBeanList.get(i).question);

                    holder.layout_personal_info.addView(tv_radio);
                    holder.layout_personal_info.addView(group);
                    break;

                case "date":
                    TextView tv_date = new TextView(context);
                    tv_date.setPadding(0, 10, 0, 10);
                    tv_date.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv_date.setTextColor(holder.itemView.getResources().getColor(R.color.black));
                    tv_date.setText((i + 1) + "." + questionnaireBeanList.get(i).question.toString());
                    // Uses i directly, which equals info_cursor inside this iteration.
                    part1_value[i] = questionnaireBeanList.get(i).answer;
                    final EditText et_date = new EditText(context);
                    et_date.setText(questionnaireBeanList.get(i).answer);
                    et_date.setInputType(InputType.TYPE_NULL);
                    et_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens at this question's own date, or at today.
                            int[] date = pickerDate(et_date.getText().toString());
                            int year = date[0];
                            int month = date[1];
                            int day = date[2];
                            Log.i("ORM", "year=" + year + "....month=" + month + "....day=" + day);
                            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // monthOfYear counts from 0, so a value of 9 or more means
                                    // month 10 to 12, which needs no zero padding. Days from 10 up
                                    // need none either. For example, monthOfYear 2 with dayOfMonth
                                    // 7 gives year-03-07. Setting the text fires the text watcher
                                    // below, which stores the new date in the slot.
                                    if (monthOfYear >= 9) {
                                        if (dayOfMonth >= 10) {
                                            et_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                        } else {
                                            et_date.setText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
                                        }
                                    } else {
                                        if (dayOfMonth >= 10) {
                                            et_date.setText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
                                        } else {
                                            et_date.setText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
                                        }

                                    }

                                }
                            }, year, month, day);
                            datePickerDialog.show();
                        }
                    });
                    // Gaining focus opens the same picker, with the same formatting, as a click
                    // does. This lets the date be chosen when the field is reached by focus as
                    // well as by a tap.
                    et_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                int[] date = pickerDate(et_date.getText().toString());
                                int year = date[0];
                                int month = date[1];
                                int day = date[2];
                                Log.i("ORM", "focus change year=" + year + "....month=" + month + "....day=" + day);
                                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // Same zero-padding rule as the click picker: monthOfYear
                                        // 11 with dayOfMonth 5 gives year-12-05.
                                        if (monthOfYear >= 9) {
                                            if (dayOfMonth >= 10) {
                                                et_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                            } else {
                                                et_date.setText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
                                            }
                                        } else {
                                            if (dayOfMonth >= 10) {
                                                et_date.setText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
                                            } else {
                                                et_date.setText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
                                            }

                                        }
                                    }
                                }, year, month, day);
                                datePickerDialog.show();
                            }
                        }
                    });

                    et_date.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Whether the text came from a picker or from typing, an empty field
                            // stores "" and anything else is stored as typed.
                            if (TextUtils.isEmpty(s)) {
                                part1_value[info_cursor] = "";
                            } else {
                                String et_text = et_date.getText().toString();
                                Log.i("ORM", "et_text :" + et_text);
                                part1_value[info_cursor] = et_text;
                            }
                        }
                    });

                    // Called after the earlier TYPE_NULL setting, so this date-time input type is
                    // the one the field keeps.
                    et_date.setInputType(InputType.TYPE_CLASS_DATETIME);
                    holder.layout_personal_info.addView(tv_date);
                    holder.layout_personal_info.addView(et_date);
                    break;

                // Multiple-choice answers in the first list go to the family-history section.
                // Each question collects its selections in its own part2_value list, so they
                // never mix with another question's.
                case "multiple":
                    List<String> part2_value = new ArrayList<>();
                    TextView tv_multiple = new TextView(context);
                    tv_multiple.setPadding(0, 15, 0, 10);
                    tv_multiple.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv_multiple.setTextColor(holder.itemView.getResources().getColor(R.color.black));
                    tv_multiple.setText((i + 1) + "." + questionnaireBeanList.get(i).question);
                    // First-list multiple-choice questions and their boxes go to the
                    // family-history container, not the personal-info one.
                    holder.layout_family_history.addView(tv_multiple);

                    // Worked example: options A, B and C with stored selections [C, A]. Stored
                    // values are collected in option order, so the box loop builds [A, C] and the
                    // slot becomes the marker followed by "A,C".
                    for (int j = 0; j < questionnaireBeanList.get(i).option.length; j++) {
                        final CheckBox Cb = new CheckBox(context);
                        Cb.setText(questionnaireBeanList.get(i).option[j]);
                        // The slot is seeded only when selections were stored. Otherwise it stays
                        // null until a box is toggled, and after that it holds at least the
                        // marker.
                        if (questionnaireBeanList.get(i).mul_answer.size() != 0) {
                            for (int k = 0; k < questionnaireBeanList.get(i).mul_answer.size(); k++)
                                if (questionnaireBeanList.get(i).mul_answer.get(k).equals(questionnaireBeanList.get(i).option[j])) {
                                    Cb.setChecked(true);
                                    part2_value.add(questionnaireBeanList.get(i).option[j]);
                                }
                            // multiple answers are stored as a marked, comma-separated list
                            part1_value[i] = "AAarrayAA" + Joiner.on(",").join(part2_value);
                        }
                        // Each box is added under the label and after the earlier boxes, so the
                        // boxes keep option order.
                        holder.layout_family_history.addView(Cb);
                        // Attached after the preset ticks, so those ticks fire no callback and are
                        // not added to part2_value a second time.
                        Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (Cb.isChecked()) {
                                    // A new tick appends to the end of the list, so the saved
                                    // order follows tick order. With [A] stored, ticking C and
                                    // then B gives "A,C,B".
                                    part2_value.add(Cb.getText().toString());
                                    part1_value[info_cursor] = "AAarrayAA" + Joiner.on(",").join(part2_value);
                                } else {
                                    // remove(Object) drops the first equal label, so unticking
                                    // every box leaves only the marker in the slot, with nothing
                                    // after it.
                                    part2_value.remove(Cb.getText().toString());
                                    part1_value[info_cursor] = "AAarrayAA" + Joiner.on(",").join(part2_value);
                                }
                            }
                        });
                    }
                    break;
            }

        }
        // x is the final copy of i that the listeners use to find this question's slot in
        // part3_value.
        for (int i = 0; i < questionnaireBeanList3.size(); i++) {
            final int x = i;
            // Handles "text", "radio", "multiple", "checkbox" and "title". Any other type adds
            // nothing and leaves its slot null.
            switch (questionnaireBeanList3.get(i).type) {

                case "text":
                    TextView tv = new TextView(context);
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv.setTextColor(holder.itemView.getResources().getColor(R.color.black));
                    tv.setText((i + 1) + "." + questionnaireBeanList3.get(i).question.toString());
                    tv.setPadding(0, 10, 0, 10);
                    Log.i("ORM", "answer string :" + questionnaireBeanList3.get(i).answer);
                    final EditText et = new EditText(context);
                    et.setText(questionnaireBeanList3.get(i).answer);
                    // Seeding keeps an untouched answer through submit, as in the first loop.
                    part3_value[x] = questionnaireBeanList3.get(i).answer;
                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // An empty field stores "", so a cleared answer is no longer null.
                            if (TextUtils.isEmpty(s)) {
                                part3_value[x] = "";
                            } else {
                                String et_text = et.getText().toString();
                                Log.i("ORM", "et_text :" + et_text);
                                part3_value[x] = et_text;
                            }
                        }
                    });

                    // section boundaries depend on gender
                    if (gender.equals("女")) {
                        // For "女", the ranges are 0–11 personal history, 13–20 disease, 22–24
                        // tooth, 26–61 custom, 63–65 skin, 67–76 drinking, 78–83 hormone, 85–102
                        // stress and 104–122 emotion. Bounds are strict, so an index equal to a
                        // bound, such as 12 or 21, is placed in no section.
                        if (i < 12) {
                            holder.layout_personal_history.addView(tv);
                            holder.layout_personal_history.addView(et);
                        } else if (i > 12 && i < 21) {
                            holder.layout_last_six_months_disease.addView(tv);
                            holder.layout_last_six_months_disease.addView(et);
                        } else if (i > 21 && i < 25) {
                            holder.layout_tooth_history.addView(tv);
                            holder.layout_tooth_history.addView(et);
                        } else if (i > 25 && i < 62) {
                            holder.layout_last_six_months_custom.addView(tv);
                            holder.layout_last_six_months_custom.addView(et);
                        } else if (i > 62 && i < 66) {
                            holder.layout_skin_estimate.addView(tv);
                            holder.layout_skin_estimate.addView(et);
                        } else if (i > 66 && i < 77) {
                            holder.layout_drinking_test.addView(tv);
                            holder.layout_drinking_test.addView(et);
                        } else if (i > 77 && i < 84) {
                            holder.layout_hormone_test.addView(tv);
                            holder.layout_hormone_test.addView(et);
                        } else if (i > 84 && i < 103) {
                            holder.layout_stress_test.addView(tv);
                            holder.layout_stress_test.addView(et);
                        } else if (i > 103 && i < 123) {
                            holder.layout_emotion_test.addView(tv);
                            holder.layout_emotion_test.addView(et);
                        }
                    } else {
                        // For any other gender, every range starts one lower up to the tooth
                        // section and five lower from the end of the custom section on: 0–10,
                        // 12–19, 21–23, 25–56, 58–60, 62–71, 73–78, 80–97 and 99–117.
                        if (i < 11) {
                            holder.layout_personal_history.addView(tv);
                            holder.layout_personal_history.addView(et);
                        } else if (i > 11 && i < 20) {
                            holder.layout_last_six_months_disease.addView(tv);
                            holder.layout_last_six_months_disease.addView(et);
                        } else if (i > 20 && i < 24) {
                            holder.layout_tooth_history.addView(tv);
                            holder.layout_tooth_history.addView(et);
                        } else if (i > 24 && i < 57) {
                            holder.layout_last_six_months_custom.addView(tv);
                            holder.layout_last_six_months_custom.addView(et);
                        } else if (i > 57 && i < 61) {
                            holder.layout_skin_estimate.addView(tv);
                            holder.layout_skin_estimate.addView(et);
                        } else if (i > 61 && i < 72) {
                            holder.layout_drinking_test.addView(tv);
                            holder.layout_drinking_test.addView(et);
                        } else if (i > 72 && i < 79) {
                            holder.layout_hormone_test.addView(tv);
                            holder.layout_hormone_test.addView(et);
                        } else if (i > 79 && i < 98) {
                            holder.layout_stress_test.addView(tv);
                            holder.layout_stress_test.addView(et);
                        } else if (i > 98 && i < 118) {
                            holder.layout_emotion_test.addView(tv);
                            holder.layout_emotion_test.addView(et);
                        }
                    }
                    break;
                case "radio":
                    TextView tv_radio = new TextView(context);
                    // Unlike the other labels, this one has 10 pixels of right padding.
                    tv_radio.setPadding(0, 10, 10, 10);
                    tv_radio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv_radio.setTextColor(holder.itemView.getResources().getColor(R.color.black));
                    tv_radio.setText((i + 1) + "." + questionnaireBeanList3.get(i).question);

                    // long option lists are picked from a dialog instead of a radio group
                    if (questionnaireBeanList3.get(i).option.length > 15) {
                        final EditText et_radio = new EditText(context);
                        // The width is in pixels, so the field's size does not scale with screen
                        // density.
                        et_radio.setWidth(600);
                        // With no text input type, the soft keyboard offers no typing here, and
                        // the value normally changes only through the dialog below.
                        et_radio.setInputType(InputType.TYPE_NULL);
                        et_radio.setText(questionnaireBeanList3.get(i).answer);
                        // Seeding the slot also lets the dialog preselect the stored answer the
                        // first time it opens.
                        part3_value[x] = questionnaireBeanList3.get(i).answer;
                        et_radio.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The dialog lists every option of the question.
                                    manyChoice = new String[questionnaireBeanList3.get(x).option.length];
                                    for (int j = 0; j < manyChoice.length; j++) {
                                        manyChoice[j] = questionnaireBeanList3.get(x).option[j];
                                        // The pre-selected row is the option equal to the current
                                        // slot value. With no match, default_check keeps whatever
                                        // value an earlier dialog left in it. A null slot matches
                                        // no option.
                                        if (questionnaireBeanList3.get(x).option[j].equals(part3_value[x])) {
                                            default_check = j;
                                        }
                                    }
                                    // A row click writes the slot at once and the dialog stays
                                    // open. So "确定" only closes the dialog, and "取消" closes it
                                    // without undoing a pick already made.
                                    new AlertDialog.Builder(context).setTitle(questionnaireBeanList3.get(x).question).setSingleChoiceItems(manyChoice,
                                            default_check,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // setText also fires the text watcher, which writes
                                                    // the same label into the slot. The direct write on
                                                    // the next line gives the same result.
                                                    et_radio.setText(manyChoice[which]);
                                                    part3_value[x] = manyChoice[which];
                                                    // Remembered so the next dialog of any long-list
                                                    // question starts from this row when its own slot
                                                    // matches nothing.
                                                    default_check = which;
                                                }
                                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setNegativeButton("取消", null).show();
                                } catch (Exception e) {
                                    // Any exception while building or showing the dialog is logged
                                    // here and the dialog does not appear. The field and its slot
                                    // are left unchanged.
                                    Log.e("ORM", packagename + "AlertDialog Error :" + e.toString());
                                }
                            }
                        });

                        et_radio.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // An empty field stores "", and otherwise the shown label is
                                // stored.
                                if (TextUtils.isEmpty(s)) {

                                    part3_value[x] = "";
                                } else {
                                    String et_text = et_radio.getText().toString();
                                    part3_value[x] = et_text;
                                }
                            }
                        });

                        // Uses the same gender-dependent index ranges as text questions.
                        if (gender.equals("女")) {
                            if (i < 12) {
                                holder.layout_personal_history.addView(tv_radio);
                                holder.layout_personal_history.addView(et_radio);
                            } else if (i > 12 && i < 21) {
                                holder.layout_last_six_months_disease.addView(tv_radio);
                                holder.layout_last_six_months_disease.addView(et_radio);
                            } else if (i > 21 && i < 25) {
                                holder.layout_tooth_history.addView(tv_radio);
                                holder.layout_tooth_history.addView(et_radio);
                            } else if (i > 25 && i < 62) {
                                holder.layout_last_six_months_custom.addView(tv_radio);
                                holder.layout_last_six_months_custom.addView(et_radio);
                            } else if (i > 62 && i < 66) {
                                holder.layout_skin_estimate.addView(tv_radio);
                                holder.layout_skin_estimate.addView(et_radio);
                            } else if (i > 66 && i < 77) {
                                holder.layout_drinking_test.addView(tv_radio);
                                holder.layout_drinking_test.addView(et_radio);
                            } else if (i > 77 && i < 84) {
                                holder.layout_hormone_test.addView(tv_radio);
                                holder.layout_hormone_test.addView(et_radio);
                            } else if (i > 84 && i < 103) {
                                holder.layout_stress_test.addView(tv_radio);
                                holder.layout_stress_test.addView(et_radio);
                            } else if (i > 103 && i < 123) {
                                holder.layout_emotion_test.addView(tv_radio);
                                holder.layout_emotion_test.addView(et_radio);
                            }
                        } else {
                            if (i < 11) {
                                holder.layout_personal_history.addView(tv_radio);
                                holder.layout_personal_history.addView(et_radio);
                            } else if (i > 11 && i < 20) {
                                holder.layout_last_six_months_disease.addView(tv_radio);
                                holder.layout_last_six_months_disease.addView(et_radio);
                            } else if (i > 20 && i < 24) {
                                holder.layout_tooth_history.addView(tv_radio);
                                holder.layout_tooth_history.addView(et_radio);
                            } else if (i > 20 && i < 24) {
                                holder.layout_tooth_history.addView(tv_radio);
                                holder.layout_tooth_history.addView(et_radio);
                            } else if (i > 24 && i < 57) {
                                holder.layout_last_six_months_custom.addView(tv_radio);
                                holder.layout_last_six_months_custom.addView(et_radio);
                            } else if (i > 57 && i < 61) {
                                holder.layout_skin_estimate.addView(tv_radio);
                                holder.layout_skin_estimate.addView(et_radio);
                            } else if (i > 61 && i < 72) {
                                holder.layout_drinking_test.addView(tv_radio);
                                holder.layout_drinking_test.addView(et_radio);
                            } else if (i > 72 && i < 79) {
                                holder.layout_hormone_test.addView(tv_radio);
                                holder.layout_hormone_test.addView(et_radio);
                            } else if (i > 79 && i < 98) {
                                holder.layout_stress_test.addView(tv_radio);
                                holder.layout_stress_test.addView(et_radio);
                            } else if (i > 98 && i < 118) {
                                holder.layout_emotion_test.addView(tv_radio);
                                holder.layout_emotion_test.addView(et_radio);
                            }
                        }
                    } else {
                        // Short option lists of 15 or fewer use an inline radio group instead of a
                        // dialog.
                        final RadioGroup group = new RadioGroup(context);
                        for (int k = 0; k < questionnaireBeanList3.get(i).option.length; k++) {
                            RadioButton rb = new RadioButton(context);
                            rb.setText(questionnaireBeanList3.get(i).option[k]);
                            // The button is added before it is checked, and the group's change
                            // listener is not attached yet, so presets fire no slot update.
                            group.addView(rb);
                            // answer may be null after a save, so equals is called on the option.
                            if (questionnaireBeanList3.get(i).mul_answer.size() == 0) {
                                if (questionnaireBeanList3.get(i).option[k].equals(questionnaireBeanList3.get(i).answer)) {
                                    rb.setChecked(true);
                                    part3_value[i] = questionnaireBeanList3.get(i).answer;
                                }
                            } else {
                                // When the bean holds stored selections, they are used instead of
                                // answer. For options Yes and No with stored selections [No], the
                                // No button is checked and the slot becomes "No".
                                for (int l = 0; l < questionnaireBeanList3.get(i).mul_answer.size(); l++) {
                                    if (questionnaireBeanList3.get(i).mul_answer.get(l).equals(questionnaireBeanList3.get(i).option[k])) {
                                        rb.setChecked(true);
                                        part3_value[i] = questionnaireBeanList3.get(i).mul_answer.get(l);
                                    }
                                }
                            }

                        }
                        // A user's change overwrites the slot with the checked label as a plain
                        // string, with no marker.
                        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
                                part3_value[x] = tempButton.getText().toString();
                                Log.i("ORM", "value = " + part3_value[x]);
                            }
                        });
                        // Uses the same gender-dependent index ranges as text questions.
                        if (gender.equals("女")) {
                            if (i < 12) {
                                holder.layout_personal_history.addView(tv_radio);
                                holder.layout_personal_history.addView(group);
                            } else if (i > 12 && i < 21) {
                                holder.layout_last_six_months_disease.addView(tv_radio);
                                holder.layout_last_six_months_disease.addView(group);
                            } else if (i > 21 && i < 25) {
                                holder.layout_tooth_history.addView(tv_radio);
                                holder.layout_tooth_history.addView(group);
                            } else if (i > 25 && i < 62) {
                                holder.layout_last_six_months_custom.addView(tv_radio);
                                holder.layout_last_six_months_custom.addView(group);
                            } else if (i > 62 && i < 66) {
                                holder.layout_skin_estimate.addView(tv_radio);
                                holder.layout_skin_estimate.addView(group);
                            } else if (i > 66 && i < 77) {
                                holder.layout_drinking_test.addView(tv_radio);
                                holder.layout_drinking_test.addView(group);
                            } else if (i > 77 && i < 84) {
                                holder.layout_hormone_test.addView(tv_radio);
                                holder.layout_hormone_test.addView(group);
                            } else if (i > 84 && i < 103) {
                                holder.layout_stress_test.addView(tv_radio);
                                holder.layout_stress_test.addView(group);
                            } else if (i > 103 && i < 123) {
                                holder.layout_emotion_test.addView(tv_radio);
                                holder.layout_emotion_test.addView(group);
                            }
                        } else {
                            if (i < 11) {
                                holder.layout_personal_history.addView(tv_radio);
                                holder.layout_personal_history.addView(group);
                            } else if (i > 11 && i < 20) {
                                holder.layout_last_six_months_disease.addView(tv_radio);
                                holder.layout_last_six_months_disease.addView(group);
                            } else if (i > 20 && i < 24) {
                                holder.layout_tooth_history.addView(tv_radio);
                                holder.layout_tooth_history.addView(group);
                            } else if (i > 24 && i < 57) {
                                holder.layout_last_six_months_custom.addView(tv_radio);
                                holder.layout_last_six_months_custom.addView(group);
                            } else if (i > 57 && i < 61) {
                                holder.layout_skin_estimate.addView(tv_radio);
                                holder.layout_skin_estimate.addView(group);
                            } else if (i > 61 && i < 72) {
                                holder.layout_drinking_test.addView(tv_radio);
                                holder.layout_drinking_test.addView(group);
                            } else if (i > 72 && i < 79) {
                                holder.layout_hormone_test.addView(tv_radio);
                                holder.layout_hormone_test.addView(group);
                            } else if (i > 79 && i < 98) {
                                holder.layout_stress_test.addView(tv_radio);
                                holder.layout_stress_test.addView(group);
                            } else if (i > 98 && i < 118) {
                                holder.layout_emotion_test.addView(tv_radio);
                                holder.layout_emotion_test.addView(group);
                            }
                        }
                    }
                    break;
                case "multiple":
                    TextView tv_multiple = new TextView(context);
                    tv_multiple.setPadding(0, 15, 0, 10);
                    tv_multiple.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv_multiple.setTextColor(holder.itemView.getResources().getColor(R.color.black));
                    tv_multiple.setText((i + 1) + "." + questionnaireBeanList3.get(i).question);
                    // Holds this question's current selections in tick order, and each checkbox
                    // listener of this question shares it.
                    List<String> multiple_answer = new ArrayList<>();

                    // The label is placed only up to the drinking-test range: indexes below 77 for
                    // "女" and below 72 otherwise. Multiple-choice questions further down the list
                    // get no view.
                    if (gender.equals("女")) {
                        if (i < 12) {
                            holder.layout_personal_history.addView(tv_multiple);
                        } else if (i > 12 && i < 21) {
                            holder.layout_last_six_months_disease.addView(tv_multiple);
                        } else if (i > 21 && i < 25) {
                            holder.layout_tooth_history.addView(tv_multiple);
                        } else if (i > 25 && i < 62) {
                            holder.layout_last_six_months_custom.addView(tv_multiple);
                        } else if (i > 62 && i < 66) {
                            holder.layout_skin_estimate.addView(tv_multiple);
                        } else if (i > 66 && i < 77) {
                            holder.layout_drinking_test.addView(tv_multiple);
                        } else if (i > 77 && i < 84) {
                            holder.layout_hormone_test.addView(tv_multiple);
                        } else if (i > 84 && i < 103) {
                            holder.layout_stress_test.addView(tv_multiple);
                        } else if (i > 103 && i < 123) {
                            holder.layout_emotion_test.addView(tv_multiple);
                        }
                    } else {
                        if (i < 11) {
                            holder.layout_personal_history.addView(tv_multiple);
                        } else if (i > 11 && i < 20) {
                            holder.layout_last_six_months_disease.addView(tv_multiple);
                        } else if (i > 20 && i < 24) {
                            holder.layout_tooth_history.addView(tv_multiple);
                        } else if (i > 24 && i < 57) {
                            holder.layout_last_six_months_custom.addView(tv_multiple);
                        } else if (i > 57 && i < 61) {
                            holder.layout_skin_estimate.addView(tv_multiple);
                        } else if (i > 61 && i < 72) {
                            holder.layout_drinking_test.addView(tv_multiple);
                        }
                    }
                    // The boxes follow the same index ranges as their label, so a question that
                    // gets no label gets no boxes either.
                    for (int j = 0; j < questionnaireBeanList3.get(i).option.length; j++) {
                        final CheckBox Cb = new CheckBox(context);
                        Cb.setText(questionnaireBeanList3.get(i).option[j]);
                        if (questionnaireBeanList3.get(i).mul_answer.size() != 0) {
                            for (int k = 0; k < questionnaireBeanList3.get(i).mul_answer.size(); k++)
                                if (questionnaireBeanList3.get(i).mul_answer.get(k).equals(questionnaireBeanList3.get(i).option[j])) {
                                    Cb.setChecked(true);
                                    multiple_answer.add(questionnaireBeanList3.get(i).option[j]);
                                }
                            // Recomputed for each option, so once the loop ends the slot holds the
                            // marker followed by every stored selection in option order.
                            part3_value[i] = "AAarrayAA" + Joiner.on(",").join(multiple_answer);
                        }
                        if (gender.equals("女")) {
                            if (i < 12) {
                                holder.layout_personal_history.addView(Cb);
                            } else if (i > 12 && i < 21) {
                                holder.layout_last_six_months_disease.addView(Cb);
                            } else if (i > 21 && i < 25) {
                                holder.layout_tooth_history.addView(Cb);
                            } else if (i > 25 && i < 62) {
                                holder.layout_last_six_months_custom.addView(Cb);
                            } else if (i > 62 && i < 66) {
                                holder.layout_skin_estimate.addView(Cb);
                            } else if (i > 66 && i < 77) {
                                holder.layout_drinking_test.addView(Cb);
                            }
                        } else {
                            if (i < 11) {
                                holder.layout_personal_history.addView(Cb);
                            } else if (i > 11 && i < 20) {
                                holder.layout_last_six_months_disease.addView(Cb);
                            } else if (i > 20 && i < 24) {
                                holder.layout_tooth_history.addView(Cb);
                            } else if (i > 24 && i < 57) {
                                holder.layout_last_six_months_custom.addView(Cb);
                            } else if (i > 57 && i < 61) {
                                holder.layout_skin_estimate.addView(Cb);
                            } else if (i > 61 && i < 72) {
                                holder.layout_drinking_test.addView(Cb);
                            }
                        }

                        // Attached after the preset ticks, as in the first list, so stored
                        // selections are not added twice.
                        Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (Cb.isChecked()) {
                                    multiple_answer.add(Cb.getText().toString());
                                    part3_value[x] = "AAarrayAA" + Joiner.on(",").join(multiple_answer);
                                } else {
                                    multiple_answer.remove(Cb.getText().toString());
                                    part3_value[x] = "AAarrayAA" + Joiner.on(",").join(multiple_answer);
                                }
                            }
                        });
                    }
                    break;

                case "checkbox":

                    // A single box whose label is the question itself. Ticking it records the
                    // question text as the answer.
                    final CheckBox Cb = new CheckBox(context);
                    Cb.setPadding(0, 15, 0, 15);
                    final List<String> ch_answer = new ArrayList<>();
                    Cb.setText(questionnaireBeanList3.get(i).question);
                    // Any stored selection ticks the box. Its slot then holds the marker followed
                    // by the question text. With nothing stored, the slot stays null until the box
                    // is toggled.
                    if (questionnaireBeanList3.get(i).mul_answer.size() != 0) {
                        Cb.setChecked(true);
                        ch_answer.add(questionnaireBeanList3.get(i).question);
                        part3_value[i] = "AAarrayAA" + Joiner.on(",").join(ch_answer);
                    }
                    Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking gives the marker plus the question text, and unticking
                            // leaves only the marker.
                            if (Cb.isChecked()) {
                                ch_answer.add(Cb.getText().toString());
                                part3_value[x] = "AAarrayAA" + Joiner.on(",").join(ch_answer);
                            } else {
                                ch_answer.remove(Cb.getText().toString());
                                part3_value[x] = "AAarrayAA" + Joiner.on(",").join(ch_answer);
                            }
                        }
                    });

                    // Checkboxes are placed only in the hormone section or in the
                    // acceptance-statement section. The latter takes indexes above 123 for "女" and
                    // above 118 otherwise, up to the end of the list.
                    if (gender.equals("女")) {
                        if (i > 77 && i < 84) {
                            holder.layout_hormone_test.addView(Cb);
                        } else if (i > 123 && i < questionnaireBeanList3.size()) {
                            holder.layout_accept_statement.addView(Cb);
                        }
                    } else {
                        if (i > 72 && i < 79) {
                            holder.layout_hormone_test.addView(Cb);
                        } else if (i > 118 && i < questionnaireBeanList3.size()) {
                            holder.layout_accept_statement.addView(Cb);
                        }
                    }
                    break;
                // Section headings: shown as the question text followed by a colon, and never
                // given an answer slot value.
                case "title":
                    TextView tv_title = new TextView(context);
                    tv_title.setPadding(0, 15, 0, 10);
                    tv_title.setTextColor(holder.itemView.getResources().getColor(R.color.font_color));
                    // Sized to the full screen width so the heading takes a row of its own in the
                    // container.
                    tv_title.setWidth(Utils.getScreenWidth(context));
                    // The pixel value of the dimension is passed to setTextSize, which reads it as
                    // scaled pixels.
                    tv_title.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.dp_6));
                    tv_title.setText(questionnaireBeanList3.get(i).question + ":");
                    // Headings are placed only up to the custom section: indexes below 62 for "女"
                    // and below 57 otherwise.
                    if (gender.equals("女")) {
                        if (i < 12) {
                            holder.layout_personal_history.addView(tv_title);
                        } else if (i > 12 && i < 21) {
                            holder.layout_last_six_months_disease.addView(tv_title);
                        } else if (i > 21 && i < 25) {
                            holder.layout_tooth_history.addView(tv_title);
                        } else if (i > 25 && i < 62) {
                            holder.layout_last_six_months_custom.addView(tv_title);
                        }
                    } else {
                        if (i < 11) {
                            holder.layout_personal_history.addView(tv_title);
                        } else if (i > 11 && i < 20) {
                            holder.layout_last_six_months_disease.addView(tv_title);
                        } else if (i > 20 && i < 24) {
                            holder.layout_tooth_history.addView(tv_title);
                        } else if (i > 24 && i < 57) {
                            holder.layout_last_six_months_custom.addView(tv_title);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Returns the context given to the constructor, which is also the one used to build every
     * widget and dialog.
     */
    public Context getActivity() {
        return context;
    }

    /**
     * Holds the section containers that onBindViewHolder fills, and the save buttons that lead to
     * submit.
     */
    public class QuestionnaireHolder extends RecyclerView.ViewHolder {
        private TextView item_ques;
        private LinearLayout layout_personal_info;
        private LinearLayout layout_family_history;
        private LinearLayout layout_personal_history;
        private LinearLayout layout_last_six_months_disease;
        private LinearLayout layout_tooth_history;
        private LinearLayout layout_last_six_months_custom;
        private LinearLayout layout_skin_estimate;
        private LinearLayout layout_drinking_test;
        private LinearLayout layout_hormone_test;
        private LinearLayout layout_stress_test;
        private LinearLayout layout_emotion_test;
        private LinearLayout layout_accept_statement;
        private Button btn_save_personal_info;
        private SaveInfoOnClickListener SavePersonalinfoOnClickListener;
        private Button btn_save_family_history;
        private SaveFamilyOnClickListener SaveFamilyHistoryOnClickListener;
        private Button btn_save_personal_history;
        private SavePersonalOnclickListener SavePersonalHistoryOnclickListener;
        private Button btn_save_sixmonth_custom;
        private SaveSixmonthCustomOnclickListener SaveCustomOnclickListener;
        private Button btn_save_health_evaluation;
        private SavehealthEvaluationOnclickListener SaveHealthEvaOnclickListener;
        private Button btn_save_stress_evaluation;
        private SaveStressEvaluationOnclickListener SaveStressEvaOnclickListener;
        private Button btn_save_emotion_evaluation;
        private SaveEmotionEvaluationOnclickListener SaveEmotionEvaOnclickListener;


        /**
         * Every id must exist in item_questionnaire_list. A button lookup that returns null would
         * throw when its listener is set.
         */
        public QuestionnaireHolder(View itemView) {
            super(itemView);
            layout_personal_info = (LinearLayout) itemView.findViewById(R.id.layout_personal_info);
            layout_family_history = (LinearLayout) itemView.findViewById(R.id.layout_family_history);
            layout_personal_history = (LinearLayout) itemView.findViewById(R.id.layout_personal_history);
            layout_last_six_months_disease = (LinearLayout) itemView.findViewById(R.id.layout_last_six_months_disease);
            layout_tooth_history = (LinearLayout) itemView.findViewById(R.id.layout_tooth_history);
            layout_last_six_months_custom = (LinearLayout) itemView.findViewById(R.id.layout_last_six_months_custom);
            layout_skin_estimate = (LinearLayout) itemView.findViewById(R.id.layout_skin_estimate);
            layout_drinking_test = (LinearLayout) itemView.findViewById(R.id.layout_drinking_test);
            layout_hormone_test = (LinearLayout) itemView.findViewById(R.id.layout_hormone_test);
            layout_stress_test = (LinearLayout) itemView.findViewById(R.id.layout_stress_test);
            layout_emotion_test = (LinearLayout) itemView.findViewById(R.id.layout_emotion_test);
            layout_accept_statement = (LinearLayout) itemView.findViewById(R.id.layout_accept_statement);

            // Each save button gets its own listener class, but all seven end in the same submit.
            // That call uploads both lists in full, whichever section's button was pressed.
            btn_save_personal_info = (Button) itemView.findViewById(R.id.btn_save_personal_info);
            SavePersonalinfoOnClickListener = new SaveInfoOnClickListener();
            btn_save_personal_info.setOnClickListener(SavePersonalinfoOnClickListener);

            btn_save_family_history = (Button) itemView.findViewById(R.id.btn_save_family_history);
            SaveFamilyHistoryOnClickListener = new SaveFamilyOnClickListener();
            btn_save_family_history.setOnClickListener(SaveFamilyHistoryOnClickListener);

            btn_save_personal_history = (Button) itemView.findViewById(R.id.btn_save_personal_history);
            SavePersonalHistoryOnclickListener = new SavePersonalOnclickListener();
            btn_save_personal_history.setOnClickListener(SavePersonalHistoryOnclickListener);

            btn_save_sixmonth_custom = (Button) itemView.findViewById(R.id.btn_save_sixmonth_custom);
            SaveCustomOnclickListener = new SaveSixmonthCustomOnclickListener();
            btn_save_sixmonth_custom.setOnClickListener(SaveCustomOnclickListener);

            btn_save_health_evaluation = (Button) itemView.findViewById(R.id.btn_save_health_evaluation);
            SaveHealthEvaOnclickListener = new SavehealthEvaluationOnclickListener();
            btn_save_health_evaluation.setOnClickListener(SaveHealthEvaOnclickListener);

            btn_save_stress_evaluation = (Button) itemView.findViewById(R.id.btn_save_stress_evaluation);
            SaveStressEvaOnclickListener = new SaveStressEvaluationOnclickListener();
            btn_save_stress_evaluation.setOnClickListener(SaveStressEvaOnclickListener);

            btn_save_emotion_evaluation = (Button) itemView.findViewById(R.id.btn_save_emotion_evaluation);
            SaveEmotionEvaOnclickListener = new SaveEmotionEvaluationOnclickListener();
            btn_save_emotion_evaluation.setOnClickListener(SaveEmotionEvaOnclickListener);

        }
    }

    /**
     * Asks for confirmation before saving. Only the positive button calls submit, and "取消"
     * dismisses the dialog with nothing saved.
     */
    public class SaveInfoOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("你確定要储存?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    })
                    .create();
            dialog.show();

        }
    }

    /**
     * Same confirm-then-submit flow, used by the family-history save button.
     */
    private class SaveFamilyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("你確定要储存?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Same confirm-then-submit flow, used by the personal-history save button.
     */
    private class SavePersonalOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("你確定要储存?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Same confirm-then-submit flow, used by the six-month custom save button.
     */
    private class SaveSixmonthCustomOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("你確定要储存?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Same confirm-then-submit flow, used by the health-evaluation save button.
     */
    private class SavehealthEvaluationOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("你確定要储存?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Same confirm-then-submit flow, used by the stress-evaluation save button.
     */
    private class SaveStressEvaluationOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("你確定要储存?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Same confirm-then-submit flow, used by the emotion-evaluation save button.
     */
    private class SaveEmotionEvaluationOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("你確定要储存?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Precondition: onBindViewHolder has run, so both arrays exist and match the list sizes.
     * Otherwise the indexing throws, and the catch only logs it. The upload is started and then
     * the listener is called as soon as execute returns. Any exception on the way is logged and
     * swallowed, and in that case the listener is not called.
     */
    private void submit() {
        try {
            for (int i = 0; i < questionnaireBeanList.size(); i++) {
                // Slot i overwrites answer i for every question, including nulls for questions
                // that were never answered or touched.
                questionnaireBeanList.get(i).answer = part1_value[i];
            }
            for (int i = 0; i < questionnaireBeanList3.size(); i++) {
                // Heading entries keep whatever answer they already had, because their slots are
                // never written.
                if (!questionnaireBeanList3.get(i).type.equals("title"))
                    questionnaireBeanList3.get(i).answer = part3_value[i];
            }
            QuestionnaireUpload QuesUpload = new QuestionnaireUpload(context, userId, bookingid, labID, questionnaireBeanList, questionnaireBeanList3);
            QuesUpload.execute();
            // The listener is optional. It runs once per successful submit, after the upload has
            // been started.
            if (saveDataListener != null) {
                saveDataListener.SaveData();
            }
        } catch (Exception e) {
            Log.e("ORM", "Questionnaire submit error :" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Year, month and day where a DatePickerDialog opens for a year-month-day date with "-"
     * separators. DatePickerDialog counts months from 0, so "1990-03-07" gives 1990, 2 and 7. An
     * empty or otherwise shaped date gives today.
     */
    private static int[] pickerDate(String date) {
        // A string with fewer than three parts makes the index access throw, and a part that is
        // not a number makes parseInt throw. Both are RuntimeExceptions, so both fall back to
        // today. Parts after the third are ignored, and the day is passed on without a range
        // check.
        String[] str_date = date.split("-");
        try {
            return new int[]{Integer.parseInt(str_date[0]), Integer.parseInt(str_date[1]) - 1, Integer.parseInt(str_date[2])};
        } catch (RuntimeException e) {
            Calendar today = Calendar.getInstance();
            return new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)};
        }
    }

    /**
     * Null until setOnSaveDataListener is called, and submit checks for null before using it.
     */
    private SaveDataListener saveDataListener;

    /**
     * Called from submit right after the upload has been started, on the thread that ran submit.
     */
    public interface SaveDataListener {
        void SaveData();
    }

    /**
     * Replaces any earlier listener. Passing null stops the callback.
     */
    public void setOnSaveDataListener(SaveDataListener mlistener) {
        this.saveDataListener = mlistener;
    }

}

/*
 * Second step of a password reset: the user enters a six-character SMS code and a new password
 * twice, and the fragment posts them with the phone it was created for. newInstance stores the
 * phone in the arguments. onCreateView finds the views, then initData wires the submit button only
 * when a phone other than "0" is present. A non-negative "rc" shows success; when that dialog
 * closes, the host is asked through ConfirmSMSFragmentListener to go to login. Negative codes show
 * a failure, with a reason added for -1 and -2.
 */
package com.synolor.townhealth.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;
import com.synolor.townhealth.Utils.ProcessingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmSMSFragment extends Fragment {

    /**
     * Host context saved in onAttach. It is also cast to ConfirmSMSFragmentListener after a
     * successful reset, so the host activity must implement that interface.
     */
    private Context mActivity;
    private View view;
    private EditText smsNum;
    private EditText newPW;
    private EditText newPWConfirm;
    private Button submitSms;

    /**
     * Same endpoint as the SMS request step; action=resetpw selects the reset operation.
     */
    private String SUBMIT_URL = "https://medportal.example/app/sms-verify/";

    /**
     * Creates the fragment through this factory so the phone lives in the arguments bundle, which
     * is restored when the fragment is recreated.
     */
    public static ConfirmSMSFragment newInstance(String phone) {
        ConfirmSMSFragment f = new ConfirmSMSFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params declared on the XML root are not applied.
        view = inflater.inflate(R.layout.fragment_confirm_sms, null);
        // initView must run first, because initData attaches the click listener to submitSms.
        initView();
        initData();
        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing or null value reads as "0", the same as an explicit "0". In all three
            // cases the button gets no click listener at all.
            if (!bundle.getString("phone", "0").equals("0")) {
                final String phone = bundle.getString("phone");
                // One ProcessingDialog is created here and reused for every click on the button.
                final ProcessingDialog dialog = new ProcessingDialog(mActivity);
                submitSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the length is checked after trimming. "12345" or "1234567" is
                        // rejected, while any six characters, letters included, pass.
                        String inputSms = smsNum.getText().toString().trim();
                        if (inputSms.length() == 6) {
                            // Trimmed, so leading and trailing spaces never become part of the
                            // password, and an input of only spaces counts as empty.
                            String np = newPW.getText().toString().trim();
                            String np_confirm = newPWConfirm.getText().toString().trim();

                            if (np.length() > 0) {
                                if (np.equals(np_confirm)) {
                                    dialog.loading("正在提交...");
                                    String param = "action=resetpw"
                                            + "&phone=" + Uri.encode(phone)
                                            + "&np=" + Uri.encode(np)
                                            + "&code=" + Uri.encode(inputSms);
                                    new JSONResponse(mActivity, SUBMIT_URL, param,
                                            new JSONResponse.onComplete() {
                                                @Override
                                                public void onComplete(JSONObject json) {
                                                    Log.i("ORM", "onComplete: reset psw = " + json);
                                                    try {
                                                        // Any rc of 0 or more counts as success, not only 0.
                                                        if (json.getInt("rc") >= 0){
                                                            dialog.loadingToSuccess("密碼修改成功",1000)
                                                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                        @Override
                                                                        public void onDismiss(DialogInterface dialog) {
                                                                            // Runs only after the success dialog closes, so the
                                                                            // switch to login waits for that message to finish.
                                                                            ConfirmSMSFragmentListener csfl =
                                                                                    (ConfirmSMSFragmentListener)mActivity;
                                                                            if (csfl!=null){
                                                                                csfl.toLogin();
                                                                            }
                                                                        }
                                                                    });
                                                        } else {
                                                            String errMsg = "";
                                                            // Codes other than -1 and -2 leave errMsg empty. For
                                                            // example, rc -5 shows only the base failure text.
                                                            switch (json.getInt("rc")){
                                                                case -2:
                                                                    errMsg = "，用戶不存在";
                                                                    break;
                                                                case -1:
                                                                    errMsg = "，認證碼錯誤";
                                                                    break;
                                                            }
                                                            dialog.loadingToFailed("修改失敗"+errMsg,1000);
                                                        }
                                                    } catch (JSONException e) {
                                                        // A reply without an integer "rc" lands here and
                                                        // counts as a failure.
                                                        e.printStackTrace();
                                                        dialog.loadingToFailed("修改失敗",1000);
                                                    }

                                                }
                                            });
                                } else {
                                    // A mismatch sends no request and moves focus to the confirm
                                    // field.
                                    Toast.makeText(mActivity, "兩次密碼輸入不一致", Toast.LENGTH_SHORT).show();
                                    newPWConfirm.requestFocus();
                                }
                            } else {
                                Toast.makeText(mActivity, "登入密碼不能為空", Toast.LENGTH_SHORT).show();
                                newPW.requestFocus();
                            }

                        } else {
                            Toast.makeText(mActivity, "請輸入6位SMS認證碼", Toast.LENGTH_SHORT).show();
                            smsNum.requestFocus();
                        }
                    }
                });
            }
        }
    }

    private void initView() {
        smsNum = (EditText) view.findViewById(R.id.et_sms_num);
        newPW = (EditText) view.findViewById(R.id.et_new_pw);
        newPWConfirm = (EditText) view.findViewById(R.id.et_new_pw_confirm);
        submitSms = (Button) view.findViewById(R.id.btn_submit_sms);

    }

    /**
     * Implemented by the host activity to switch to the login screen after a successful reset.
     */
    public interface ConfirmSMSFragmentListener{
        void toLogin();
    }
}

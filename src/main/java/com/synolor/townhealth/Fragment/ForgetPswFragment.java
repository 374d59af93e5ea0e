/*
 * First step of a password reset: the user enters a phone number and the server is asked to send
 * an SMS code. A number of 8 to 11 characters after trimming is posted with action=getsms. A
 * non-negative "rc" shows success; when that dialog closes, the phone is handed to the host
 * through ForgetPswFragmentListener to open the code-entry step. Negative codes show a failure,
 * with a reason added for -1 and -2. A reply without "rc" is reported as a network failure.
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

public class ForgetPswFragment extends Fragment {

    private View view;
    private EditText inputPhone;
    /**
     * Set in onAttach, which runs before onCreateView, so the click handler can use it. The host
     * must also implement ForgetPswFragmentListener for the cast after success.
     */
    private Context mActivity;
    private Button getSMS;
    private String SUBMIT_URL = "https://medportal.example/app/sms-verify/";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forget_psw, container, false);
        initView();


        getSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ProcessingDialog is made on each click, so each request drives its own
                // dialog.
                final ProcessingDialog dialog = new ProcessingDialog(mActivity);
                final String phone = inputPhone.getText().toString().trim();

                // Only the length is checked, not the characters. "12345678" and "abcdefgh" both
                // pass, while the 7-character "1234567" fails.
                if (phone.length() >= 8 && phone.length() <= 11) {
                    String param = "action=getsms"
                            + "&phone=" + Uri.encode(phone);
                    dialog.loading("獲取中...");
                    new JSONResponse(mActivity, SUBMIT_URL, param,
                            new JSONResponse.onComplete() {
                                @Override
                                public void onComplete(JSONObject json) {
                                    Log.i("ORM", "onComplete: sms response received");
                                    int smscode = -9999;
                                    // isNull is true both when "rc" is absent and when it is JSON
                                    // null. Both cases lead to the network-failure message.
                                    if (!json.isNull("rc")) {
                                        try {
                                            smscode = json.getInt("rc");
                                            // Any rc of 0 or more counts as success.
                                            if (smscode >= 0) {
                                                //獲取成功操作
                                                json.getString("code");
                                                Log.i("ORM", "onComplete: sms code received");
                                                dialog.loadingToSuccess("獲取成功", 800)
                                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {
                                                                ForgetPswFragmentListener fpfl =
                                                                        (ForgetPswFragmentListener)mActivity;
                                                                if (fpfl!=null){
                                                                    // Passes the phone trimmed at click time, not a
                                                                    // fresh read of the field.
                                                                    fpfl.toConfirmSMSFragment(phone);
                                                                }
                                                            }
                                                        });
                                            } else {
                                                String errMsg = "";
                                                // Other negative codes leave errMsg empty, so only
                                                // the base failure text shows.
                                                switch (smscode){
                                                    case -1:
                                                        errMsg = "，手機號碼不正確";
                                                        break;
                                                    case -2:
                                                        errMsg = "，用戶不存在";
                                                        break;
                                                }
                                                        // This failure dialog is given 1500 instead of 800
                                                        // and can be closed by touching outside it.
                                                        dialog.loadingToFailed("獲取失敗"+errMsg, 1500)
                                                                .setCanceledOnTouchOutside(true);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        //獲取失敗操作
                                        dialog.loadingToFailed("獲取失敗，請檢查網絡連接", 800);
                                    }
                                }
                            });
                } else {
                    //手機號碼不正確
                    Toast.makeText(mActivity, "請輸入正確的手機號碼", Toast.LENGTH_SHORT).show();
                    // Returns focus to the phone field so the user can correct it.
                    inputPhone.requestFocus();
                }
            }
        });


        return view;
    }

    private void initView() {
        getSMS = (Button) view.findViewById(R.id.btn_resetPsw);
        inputPhone = (EditText) view.findViewById(R.id.et_register_phonenum);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    /**
     * Implemented by the host activity to open the SMS confirmation step for the given phone.
     */
    public interface ForgetPswFragmentListener {
        void toConfirmSMSFragment(String phone);
    }
}

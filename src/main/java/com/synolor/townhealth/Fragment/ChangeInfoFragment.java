/*
 * Lets a signed-in user edit their Chinese name, English name and email, and change their
 * password. When the view is created, it reads the user id and login phone from the "UserInfo"
 * preferences. If an id is stored, it fetches the current profile from the server and fills the
 * fields. Two click listeners check their fields and ask for confirmation in a dialog. They then
 * post form-encoded parameters to the same endpoint through JSONResponse and report the result in
 * a toast. Both requests send the userId that initView loads from preferences.
 */
package com.synolor.townhealth.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeInfoFragment extends Fragment {
    /**
     * Host context saved in onAttach. Preferences, dialogs, toasts and requests all use it, so the
     * fragment must be attached before any of them run.
     */
    private Context mActivity;
    private EditText phone_num, nameCN, nameENG, email;
    private EditText psw_previous, psw_new, psw_new_check;
    private Button save_info, save_change_psw;
    private SaveBasicOnclicklistener SaveBasicInfoOnclicklistener;
    private ChangePswOnclicklistener changePswOnclicklistener;

    private TextView change_psw_error;
    /**
     * Opened when a profile save is confirmed and dismissed in that request's callback. A second
     * confirmed save replaces the reference.
     */
    private ProgressDialog loading;

    private SharedPreferences sp;
    /**
     * User id read from "UserInfo". 0 means none is stored: the profile fetch is then skipped, but
     * save and password requests still send userid=0.
     */
    private int userId;
    /**
     * Login phone from preferences. It fills the phone field in place of any server value.
     */
    private String user_phone;
    /**
     * One endpoint serves three requests, told apart by their parameters. A bare userid fetches
     * the profile, action=update saves it, and action=changepsw changes the password.
     */
    private String URL = "https://medportal.example/app/app-basicinfo/";

    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is passed with attachToRoot false, so layout params come from the parent
        // while the fragment manager adds the view itself.
        View view = inflater.inflate(R.layout.fragment_updateinfo, container, false);
        phone_num = (EditText) view.findViewById(R.id.et_basic_phonenum);
        nameCN = (EditText) view.findViewById(R.id.et_basic_nameCn);
        nameENG = (EditText) view.findViewById(R.id.et_basic_nameEng);
        email = (EditText) view.findViewById(R.id.et_basic_email);
        save_info = (Button) view.findViewById(R.id.btn_save_basicinfo);
        SaveBasicInfoOnclicklistener = new SaveBasicOnclicklistener();
        save_info.setOnClickListener(SaveBasicInfoOnclicklistener);

        psw_previous = (EditText) view.findViewById(R.id.et_old_psw);
        psw_new = (EditText) view.findViewById(R.id.et_new_psw);
        psw_new_check = (EditText) view.findViewById(R.id.et_new_psw_check);
        save_change_psw = (Button) view.findViewById(R.id.btn_save_change_psw);
        change_psw_error = (TextView) view.findViewById(R.id.Change_psw_error);

        progressBar = (ProgressBar) view.findViewById(R.id.pgb_updateinfo);

        changePswOnclicklistener = new ChangePswOnclicklistener();
        save_change_psw.setOnClickListener(changePswOnclicklistener);

        // Must run after every findViewById above, because its fetch callback and focus listener
        // use these fields.
        initView();
        return view;
    }

    private void initView() {
        sp = mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A missing key yields 0, which skips the profile fetch below.
        userId = sp.getInt("user_id", 0);
        user_phone = sp.getString("user_login", "");

        // Shown only while the profile is fetched, and hidden inside the response callback, after
        // either a full fill or a JSON error.
        if (userId != 0) {
            progressBar.setVisibility(View.VISIBLE);
            // Body is "userid=<id>". The callback fills the fields from the reply keys name_zh,
            // name_en and email.
            new JSONResponse(mActivity, URL, "userid=" + userId, new JSONResponse.onComplete() {
                @Override
                public void onComplete(JSONObject json) {
                    try {
                        // The phone is set first, so it shows even if a later key is missing. Any
                        // field set before a missing key keeps its new value when the error toast
                        // appears.
                        phone_num.setText(user_phone);
                        nameCN.setText(json.getString("name_zh"));
                        nameENG.setText(json.getString("name_en"));
                        email.setText(json.getString("email"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "網絡錯誤!", Toast.LENGTH_SHORT).show();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        // Hides the mismatch message as soon as the confirm field gains focus, so the user retypes
        // without a stale error showing.
        psw_new_check.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    change_psw_error.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Password change: all three fields must be non-empty and the confirm field must equal the new
     * password. Only then does the confirmation dialog appear.
     */
    private class ChangePswOnclicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            phone_num.getText().toString();
            final String str_old_psw = psw_previous.getText().toString();
            final String str_new_psw = psw_new.getText().toString();
            String str_new_psw_check = psw_new_check.getText().toString();

            // Example: old "a", new "b", confirm "c" passes this check but fails the equality test
            // below, so change_psw_error is shown instead of a dialog.
            if (!TextUtils.isEmpty(str_old_psw) && !TextUtils.isEmpty(str_new_psw) && !TextUtils.isEmpty(str_new_psw_check)) {
                if (str_new_psw_check.equals(str_new_psw)) {

                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setIcon(android.R.drawable.ic_dialog_info)//提示標志
                            .setTitle("提示")//提示標題
                            .setMessage("你確定要更換密碼?")//提示信息
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加確定按鈕點擊事件
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each value goes through Uri.encode, so a password containing
                                    // & or = cannot split the form body. For example, "a&b" is
                                    // sent as "a%26b".
                                    new JSONResponse(mActivity,
                                            URL,
                                            "action=changepsw&userid=" + userId + "&op=" + Uri.encode(str_old_psw) + "&pw1=" + Uri.encode(str_new_psw) + "&np1=" + Uri.encode(str_new_psw),
                                            new JSONResponse.onComplete() {
                                                @Override
                                                public void onComplete(JSONObject json) {
                                                    // These defaults stay when the reply lacks "msg" or
                                                    // "rc": the toast shows empty text, and rc -99
                                                    // leaves the fields untouched.
                                                    String msg = "";
                                                    int rc = -99;
                                                    try {

                                                        msg = json.getString("msg");
                                                        rc = json.getInt("rc");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        Log.e("ORM", "change psw error " + e.toString());
                                                    }
                                                    Toast.makeText(mActivity,
                                                            msg,
                                                            Toast.LENGTH_SHORT).show();

                                                    // Only rc 0 clears the three password fields. Any
                                                    // other code leaves them filled for another try.
                                                    if (rc == 0) {
                                                        psw_previous.setText("");
                                                        psw_new.setText("");
                                                        psw_new_check.setText("");
                                                    }
                                                }
                                            });
                                }
                            })
                            .setNegativeButton("取消", null)//添加返回按鈕，點擊事件不設置就點取消無反應
                            .create();//創建提示框
                    dialog.show();//顯示提示框
                } else {
                    change_psw_error.setVisibility(View.VISIBLE);//如果新預設密碼和新密碼不一樣，將錯誤提示顯示出來
                }
            } else {
                // The else-if chain flags only the first empty field, in the order old, new,
                // confirm. If both new fields are empty, only the new-password field gets the
                // error.
                if (TextUtils.isEmpty(str_old_psw)) {
                    psw_previous.setError("本項不能為空");
                } else if (TextUtils.isEmpty(str_new_psw)) {
                    psw_new.setError("本項不能為空");

                } else if (TextUtils.isEmpty(str_new_psw_check)) {
                    psw_new_check.setError("本項不能為空");
                }
            }
        }
    }

    /**
     * Profile save: all three fields must be non-empty. The user then confirms in a dialog, an
     * update request is sent, and every reply ends in a success or failure toast.
     */
    private class SaveBasicOnclicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final String str_namecn = nameCN.getText().toString();
            final String str_nameeng = nameENG.getText().toString();
            final String str_email = email.getText().toString();

            if (!TextUtils.isEmpty(str_namecn) && !TextUtils.isEmpty(str_nameeng) && !TextUtils.isEmpty(str_email)) {
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setIcon(android.R.drawable.ic_dialog_info)//提示標志
                        .setTitle("提示")//提示標題
                        .setMessage("你確定要储存?")//提示信息
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加確定按鈕點擊事件
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The last two arguments make the dialog indeterminate and
                                // cancelable, so the user can close it before the reply arrives.
                                loading = ProgressDialog.show(mActivity, mActivity.getResources().getString(R.string.pleasewait), mActivity.getResources().getString(R.string.uploading), true, true);
                                new JSONResponse(mActivity,
                                        URL,
                                        "action=update&userid=" + userId + "&name_en=" + Uri.encode(str_nameeng) + "&name_zh=" + Uri.encode(str_namecn) + "&email=" + Uri.encode(str_email),
                                        new JSONResponse.onComplete() {
                                            @Override
                                            public void onComplete(JSONObject json) {
                                                try {
                                                    // rc 0 is success. Any other rc, or a reply
                                                    // without one, shows the failure toast.
                                                    Toast.makeText(mActivity, json.getInt("rc") == 0 ? "資料修改成功!" : "資料修改失敗!", Toast.LENGTH_SHORT).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Log.e("ORM", "change Info error " + e.toString());
                                                    Toast.makeText(mActivity, "資料修改失敗!", Toast.LENGTH_SHORT).show();
                                                }
                                                // Runs after both the success and the failure path,
                                                // so the progress dialog closes whenever the
                                                // callback fires.
                                                loading.dismiss();
                                            }
                                        });
                            }
                        })
                        .setNegativeButton("取消", null)//添加返回按鈕，點擊事件不設置就點取消無反應
                        .create();//創建提示框
                alertDialog.show();
            } else {
                // Same first-empty-field rule as the password form, in the order Chinese name,
                // English name, email.
                if (TextUtils.isEmpty(str_namecn)) {
                    nameCN.setError("資料不能為空");
                } else if (TextUtils.isEmpty(str_nameeng)) {
                    nameENG.setError("資料不能為空");
                } else if (TextUtils.isEmpty(str_email)) {
                    email.setError("資料不能為空");
                }
            }
        }
    }
}

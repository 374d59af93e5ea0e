/*
 * Checks that the phone number and password are filled in, then posts them as a form to the
 * backend's app-login path through JSONResponse, whose reply arrives on the main thread. A
 * non-negative rc stores the user id, Chinese name and trimmed login, clears the password and
 * calls the host's toMyAccount. A negative rc shows the server's msg as a toast, and any missing
 * key shows a network-failure toast. The attached context is cast to toMyAccountsListener both
 * here and for the forgotten-password link, so the host must implement it.
 */
package com.synolor.townhealth.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synolor.townhealth.Network.JSONResponse;
import com.synolor.townhealth.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with the phone number and password. A successful login stores the user in the
 * "UserInfo" preferences and hands over to the host's account screen.
 */
public class LoginFragment extends Fragment {
    /**
     * The context from onAttach, used to open preferences, show toasts and, cast to
     * toMyAccountsListener, reach the host; it must therefore be the host itself.
     */
    private Context mActivity;
    private EditText phone, password;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        phone = (EditText) view.findViewById(R.id.et_login_phone);
        password = (EditText) view.findViewById(R.id.et_login_password);
        Button login = (Button) view.findViewById(R.id.btn_login);
        TextView forget = (TextView) view.findViewById(R.id.tv_forget_psw);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((toMyAccountsListener) mActivity).ForgetPsw();
            }
        });
        return view;
    }

    /**
     * Only the phone number is trimmed; the password is sent exactly as typed. Both are
     * URI-encoded into a form body, and passing that body makes JSONResponse send a POST rather
     * than a GET.
     */
    private void login() {
        final String user = phone.getText().toString().trim();
        String psw = password.getText().toString();
        // Checks stop at the first empty field, so with both empty only the phone shows an error.
        if (TextUtils.isEmpty(user)) {
            phone.setError("本項不能為空");
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            password.setError("本項不能為空");
            return;
        }
        String URL = getString(R.string.Townhealth_domain) + "app/app-login/";
        new JSONResponse(mActivity, URL, "user_login=" + Uri.encode(user) + "&password=" + Uri.encode(psw),
                new JSONResponse.onComplete() {
                    @Override
                    public void onComplete(JSONObject json) {
                        try {
                            // A failed request gives an empty JSONObject with no rc, so getInt
                            // throws JSONException and the catch below shows the network-failure
                            // toast instead of crashing.
                            if (json.getInt("rc") >= 0) {
                                SharedPreferences.Editor editor = mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
                                editor.putInt("user_id", json.getInt("userid"));
                                editor.putString("name_zh", json.getString("name_zh"));
                                editor.putString("user_login", user);
                                // commit writes synchronously, so the user is on disk before
                                // toMyAccount is called.
                                editor.commit();
                                // Clears the typed password so it is not left in the field after
                                // handing over to the account screen.
                                password.setText("");
                                ((toMyAccountsListener) mActivity).toMyAccount();
                            } else {
                                Toast.makeText(mActivity, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mActivity, "登入失敗，請檢查網絡連接", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The host implements this: toMyAccount runs after a successful login and ForgetPsw when the
     * forgotten-password link is tapped.
     */
    public interface toMyAccountsListener {
        void toMyAccount();

        void ForgetPsw();
    }
}

/*
 * Takes a username or email and a password, sends them as a login request, and on an RC200
 * response saves the session through auth before opening MainActivity. Links on this screen open
 * registration and the forgot-password flow. Validation failures, server errors and parse errors
 * only show a toast and leave the form in place.
 */
package com.dorreria.colorchart;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {

    private EditText et_email, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.tv_create_acc).setOnClickListener(view ->
                ActivityRegister.start(ActivityLogin.this));
        findViewById(R.id.tv_forgot_password).setOnClickListener(view ->
                ActivityForgotPassword.start(ActivityLogin.this));
        findViewById(R.id.materialButton).setOnClickListener(view -> {
            // Both fields are trimmed, so a password with leading or trailing spaces is sent
            // without them.
            String user = et_email.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            if (user.isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter email address/username");
            } else if (password.isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter password");
            } else {
                send(user, password);
            }
        });
    }

    private void send(String username, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_LOGIN);
        map.put("username", username);
        map.put("password", password);
        new Network(ActivityLogin.this).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = obj.getJSONObject("data");
                        // setAuth runs before the privacy flags are parsed; if a flag is not
                        // numeric, parseInt throws into the catch after the session is already
                        // saved, and MainActivity is not opened.
                        auth.setAuth(data.getString("username"), data.getString("id"),
                                data.getString("contact_no"));
                        auth.setShowPrivacy(Integer.parseInt(data.getString("is_show_privacy_policy")));
                        auth.setShowSMSPrivacy(Integer.parseInt(data.getString("is_show_sms_privacy_policy")));
                        AppController.Toast(getApplicationContext(), obj.getString("message"));
                        MainActivity.start(ActivityLogin.this);
                        // Finishing removes the login screen, so pressing back in MainActivity
                        // does not return here.
                        finish();
                    } else {
                        AppController.Toast(getApplicationContext(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(ActivityLogin.this);
            }
        });
    }

}

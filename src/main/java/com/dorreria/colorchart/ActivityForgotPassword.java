/*
 * Runs a three-step password reset over the network: request an OTP for a phone number, verify
 * that OTP, then set a new password. Each successful step swaps which step layout is visible and
 * stores the token returned by the server, which the next request sends back. The steps therefore
 * have to run in order. The country id sent with every request comes from the cached country list
 * read in onCreate. A two-minute CountDownTimer hides the resend link after each send or resend
 * and is cancelled in onDestroy.
 */
package com.dorreria.colorchart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.views.RegisterBSFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityForgotPassword extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, ActivityForgotPassword.class);
        context.startActivity(starter);
    }

    /**
     * Only one of these is meant to be visible at a time; sendOTP moves from step 1 to step 2 and
     * verifyOTP from step 2 to step 3.
     */
    private LinearLayout ll_step_1, ll_step_2, ll_step_3;
    private TextView tv_message, tv_resend_otp_waiting, tv_resend_otp;
    private EditText et_country, et_contact, et_otp, et_password, et_conf_password;
    private CountDownTimer countDownTimer;

    /**
     * Taken from the cached country entry flagged selected=1 and stays null if no entry is
     * flagged, in which case step 1 is refused. Every request reads its id.
     */
    private CountryModal selectedModal = null;
    /**
     * Starts empty and is replaced by each successful send, resend and verify response; resend,
     * verify and change-password send whatever value is current.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ll_step_1 = findViewById(R.id.ll_step_1);
        ll_step_2 = findViewById(R.id.ll_step_2);
        ll_step_3 = findViewById(R.id.ll_step_3);
        tv_message = findViewById(R.id.tv_message);
        et_country = findViewById(R.id.et_country);
        et_contact = findViewById(R.id.et_contact);
        et_otp = findViewById(R.id.et_otp);
        et_password = findViewById(R.id.et_password);
        et_conf_password = findViewById(R.id.et_conf_password);
        tv_resend_otp = findViewById(R.id.tv_resend_otp);
        tv_resend_otp_waiting = findViewById(R.id.tv_resend_otp_waiting);
        // 120000 ms in total with 1000 ms ticks. The waiting label counts down in whole seconds
        // because the division truncates, so 119500 ms shows 119. The resend link appears only in
        // onFinish.
        countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000);
                tv_resend_otp_waiting.setText("Resend OTP in " + seconds + " seconds.");
            }

            @Override
            public void onFinish() {
                tv_resend_otp_waiting.setVisibility(View.GONE);
                tv_resend_otp.setVisibility(View.VISIBLE);
            }
        };
        // onBackPressed is the BaseActivity override, which finishes this activity.
        findViewById(R.id.img_close).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.btn_send_otp).setOnClickListener(view -> {
            String contact = et_contact.getText().toString().trim();
            // The contact is checked before the country, and sendOTP is reached only when
            // selectedModal is non-null, because it reads the country id.
            if (contact.isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter contact number");
            } else if (selectedModal == null) {
                AppController.Toast(getApplicationContext(), "Country not available");
            } else {
                sendOTP(contact);
            }
        });
        findViewById(R.id.tv_resend_otp).setOnClickListener(view -> {
            // The phone is read again from the field on each request, so editing it after step 1
            // changes the number sent by resend, verify and change-password.
            String contact = et_contact.getText().toString().trim();
            if (contact.isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter contact number");
            } else {
                reSendOTP();
            }
        });
        findViewById(R.id.btn_verify).setOnClickListener(view -> {
            String otp = et_otp.getText().toString().trim();
            if (otp.isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter OTP");
            } else {
                verifyOTP(otp);
            }
        });
        findViewById(R.id.btn_change_password).setOnClickListener(view -> {
            // Both values are trimmed before comparing, so "abc " and "abc" count as a match and
            // the trimmed value is what gets sent.
            String password = et_password.getText().toString().trim();
            String conf_password = et_conf_password.getText().toString().trim();
            if (password.isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter password");
            } else if (conf_password.isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter confirm password");
            } else if (!password.equals(conf_password)) {
                AppController.Toast(getApplicationContext(), "Password & confirm password are not match");
            } else {
                changePassword(password);
            }
        });

        // auth was created in BaseActivity.onCreate, which super.onCreate ran above. The loop does
        // not stop at a match, so if several entries have selected=1 the last one wins. A parse
        // error stops the loop and leaves selectedModal as it was at that point.
        try {
            JSONArray array = new JSONArray(auth.getCountryList());
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                if (Integer.parseInt(json.getString("selected")) == 1) {
                    selectedModal = new CountryModal(
                            Integer.parseInt(json.getString("id")),
                            json.getString("name"),
                            json.getString("country_code"));
                }
            }
            if (selectedModal != null) {
                // The field shows CountryModal.toString, and is left blank when no entry was
                // flagged.
                et_country.setText(selectedModal.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the labels after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Shows the waiting label and hides the resend link before starting; onFinish reverses both
     * after 120 seconds.
     */
    private void sendOtpTimerStart() {
        tv_resend_otp_waiting.setVisibility(View.VISIBLE);
        tv_resend_otp.setVisibility(View.GONE);
        countDownTimer.start();
    }

    /**
     * Step 1 sends the country id and phone. On RC200 it stores the token from data, shows the
     * server message, moves to step 2 and starts the resend timer. Any other status only toasts
     * the message and stays on step 1.
     */
    private void sendOTP(String contact) {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_FP_STEP_1);
        map.put("country_id", String.valueOf(selectedModal.getId()));
        map.put("phone", contact);
        new Network(ActivityForgotPassword.this).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Statuses in this activity are matched ignoring case, so rc200 also counts as
                    // success.
                    if (obj.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = obj.getJSONObject("data");
                        token = data.getString("token");
                        tv_message.setText(obj.getString("message"));
                        tv_message.setVisibility(View.VISIBLE);
                        ll_step_1.setVisibility(View.GONE);
                        ll_step_2.setVisibility(View.VISIBLE);
                        sendOtpTimerStart();
                    } else {
                        AppController.Toast(getApplicationContext(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    // Missing keys such as data or token end here, so the view stays on the
                    // current step.
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(ActivityForgotPassword.this);
            }
        });
    }

    /**
     * Resend sends the current token and stays on step 2; only the token, the message and the
     * timer are refreshed, not the layout.
     */
    private void reSendOTP() {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_RESEND_OTP);
        map.put("country_id", String.valueOf(selectedModal.getId()));
        map.put("phone", et_contact.getText().toString().trim());
        map.put("token", token);
        new Network(ActivityForgotPassword.this).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = obj.getJSONObject("data");
                        token = data.getString("token");
                        tv_message.setText(obj.getString("message"));
                        tv_message.setVisibility(View.VISIBLE);
                        sendOtpTimerStart();
                    } else {
                        AppController.Toast(getApplicationContext(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(getApplicationContext());
            }
        });
    }

    /**
     * Step 2 sends the OTP with the token from the latest send or resend. On success the token is
     * replaced again and the view moves to step 3.
     */
    private void verifyOTP(String otp) {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_FP_STEP_2);
        map.put("country_id", String.valueOf(selectedModal.getId()));
        map.put("phone", et_contact.getText().toString().trim());
        map.put("otp", otp);
        map.put("token", token);
        new Network(ActivityForgotPassword.this).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = obj.getJSONObject("data");
                        token = data.getString("token");
                        tv_message.setText(obj.getString("message"));
                        tv_message.setVisibility(View.VISIBLE);
                        ll_step_2.setVisibility(View.GONE);
                        ll_step_3.setVisibility(View.VISIBLE);
                    } else {
                        AppController.Toast(getApplicationContext(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(ActivityForgotPassword.this);
            }
        });
    }

    /**
     * Step 3 sends the new password with the token from verify. On success it only shows a
     * RegisterBSFragment dialog with the server message; this method does not finish the activity.
     */
    private void changePassword(String password) {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_FP_STEP_3);
        map.put("country_id", String.valueOf(selectedModal.getId()));
        map.put("phone", et_contact.getText().toString().trim());
        map.put("password", password);
        map.put("token", token);
        new Network(ActivityForgotPassword.this).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equalsIgnoreCase("RC200")) {
                        RegisterBSFragment registerBSFragment = new RegisterBSFragment("Success!", obj.getString("message"), "Ok");
                        registerBSFragment.show(getSupportFragmentManager(), registerBSFragment.getTag());
                    } else {
                        AppController.Toast(getApplicationContext(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(ActivityForgotPassword.this);
            }
        });
    }

}

/*
 * Runs the three panels of one layout through send(). send() stamps every request with the action,
 * the country id, the phone number and the current token, and calls an OnDone only when the answer
 * is RC200. showStep keeps each answer's data.token for the next request, hides the finished panel
 * and shows the next one. A two-minute CountDownTimer keeps the resend link hidden after every OTP
 * send and is cancelled in onDestroy. The country comes only from auth's cached list, which is
 * read once in onCreate.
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

/**
 * Three-step registration, in the form of ActivityForgotPassword: step 1 sends an OTP to the phone
 * of the selected country, step 2 verifies it, and step 3 creates the account. Every request after
 * step 1 carries the token returned by the previous response.
 */
public class ActivityRegister extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityRegister.class));
    }

    private LinearLayout ll_step_1, ll_step_2, ll_step_3;
    private TextView tv_message, tv_resend_otp_waiting, tv_resend_otp;
    private EditText et_country, et_contact, et_otp, et_username, et_email, et_password, et_conf_password;
    /**
     * This one timer is shared by the first OTP send and every resend; sendOtpTimerStart starts it
     * again each time.
     */
    private CountDownTimer countDownTimer;
    /**
     * This stays null when no cached country has selected equal to 1. send() dereferences it, so
     * step 1 refuses to go on without it, and the resend link only becomes reachable after step 1
     * has succeeded.
     */
    private CountryModal selectedModal = null;
    /**
     * It starts empty, so step 1 goes out with an empty token. Each RC200 answer then replaces it
     * through showStep.
     */
    private String token = "";

    /**
     * Runs when a request answers RC200, with the answer.
     */
    private interface OnDone {
        void onDone(JSONObject obj) throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ll_step_1 = findViewById(R.id.ll_step_1);
        ll_step_2 = findViewById(R.id.ll_step_2);
        ll_step_3 = findViewById(R.id.ll_step_3);
        tv_message = findViewById(R.id.tv_message);
        et_country = findViewById(R.id.et_country);
        et_contact = findViewById(R.id.et_contact);
        et_otp = findViewById(R.id.et_otp);
        et_username = findViewById(R.id.et_username);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        et_conf_password = findViewById(R.id.et_conf_password);
        tv_resend_otp = findViewById(R.id.tv_resend_otp);
        tv_resend_otp_waiting = findViewById(R.id.tv_resend_otp_waiting);
        // The timer runs 120000 ms with a tick every 1000 ms. Integer division turns the remaining
        // milliseconds into whole seconds, so 119400 ms shows "119".
        countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_resend_otp_waiting.setText("Resend OTP in " + (millisUntilFinished / 1000) + " seconds.");
            }

            @Override
            public void onFinish() {
                // When the wait ends, the countdown text is replaced by the tappable resend link.
                tv_resend_otp_waiting.setVisibility(View.GONE);
                tv_resend_otp.setVisibility(View.VISIBLE);
            }
        };
        findViewById(R.id.img_close).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.btn_send_otp).setOnClickListener(view -> {
            // The phone is checked before the country, so when both are missing only the contact
            // message shows.
            if (contact().isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter contact number");
            } else if (selectedModal == null) {
                AppController.Toast(getApplicationContext(), "Country not available");
            } else {
                // Step 1 adds no fields of its own; send() fills in action, country_id, phone and
                // token.
                send(Network.M_REG_STEP_1, new HashMap<>(), obj -> {
                    showStep(ll_step_1, ll_step_2, obj);
                    sendOtpTimerStart();
                });
            }
        });
        tv_resend_otp.setOnClickListener(view -> {
            if (contact().isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter contact number");
            } else {
                send(Network.M_RESEND_OTP, new HashMap<>(), obj -> {
                    // The same panel is passed as both from and to. showStep hides it and then
                    // shows it again, so the user stays on step 2 while the token and message are
                    // refreshed.
                    showStep(ll_step_2, ll_step_2, obj);
                    sendOtpTimerStart();
                });
            }
        });
        findViewById(R.id.btn_verify).setOnClickListener(view -> {
            String otp = et_otp.getText().toString().trim();
            if (otp.isEmpty()) {
                AppController.Toast(getApplicationContext(), "Please enter OTP");
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("otp", otp);
                // Only the trimmed OTP is added here. On RC200 the screen moves from the verify
                // panel to the account panel.
                send(Network.M_REG_STEP_2, map, obj -> showStep(ll_step_2, ll_step_3, obj));
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(view -> register());

        // The loop picks the country whose selected field is 1. It never breaks, so if several are
        // marked the last one wins.
        try {
            JSONArray array = new JSONArray(auth.getCountryList());
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // The values arrive as strings and are parsed here. A non-numeric value throws
                // into the catch, which stops the scan and leaves selectedModal as it was,
                // possibly null.
                if (Integer.parseInt(json.getString("selected")) == 1) {
                    selectedModal = new CountryModal(
                            Integer.parseInt(json.getString("id")),
                            json.getString("name"),
                            json.getString("country_code"));
                }
            }
            if (selectedModal != null) {
                et_country.setText(selectedModal.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise keep updating the views of a finished
        // activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private String contact() {
        return et_contact.getText().toString().trim();
    }

    /**
     * The fields are validated in a fixed order and only the first problem is toasted. Every field
     * is trimmed, so a password made only of spaces counts as empty, and surrounding spaces are
     * never sent.
     */
    private void register() {
        String username = et_username.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String conf_password = et_conf_password.getText().toString().trim();
        if (username.isEmpty()) {
            AppController.Toast(getApplicationContext(), "Please enter username");
        } else if (email.isEmpty()) {
            AppController.Toast(getApplicationContext(), "Please enter email address");
        } else if (password.isEmpty()) {
            AppController.Toast(getApplicationContext(), "Please enter password");
        } else if (conf_password.isEmpty()) {
            AppController.Toast(getApplicationContext(), "Please enter confirm password");
        } else if (!password.equals(conf_password)) {
            AppController.Toast(getApplicationContext(), "Password & confirm password are not match");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("email", email);
            map.put("password", password);
            // On RC200, a bottom sheet shows the server's message, and its button finishes this
            // activity.
            send(Network.M_REG_STEP_3, map, obj -> {
                RegisterBSFragment registerBSFragment = new RegisterBSFragment("Success!", obj.getString("message"), "Login");
                registerBSFragment.setOnButtonClick(this::finish);
                registerBSFragment.show(getSupportFragmentManager(), registerBSFragment.getTag());
            });
        }
    }

    /**
     * Keeps the new token, shows the server's message and moves from one step to the next.
     */
    private void showStep(View from, View to, JSONObject obj) throws Exception {
        // The token is read first. If the answer lacks data.token, the exception reaches send's
        // catch, which toasts it, and no panel changes.
        token = obj.getJSONObject("data").getString("token");
        tv_message.setText(obj.getString("message"));
        tv_message.setVisibility(View.VISIBLE);
        // The panel is hidden before the next one is shown, so when from and to are the same view
        // it ends up visible.
        from.setVisibility(View.GONE);
        to.setVisibility(View.VISIBLE);
    }

    private void sendOtpTimerStart() {
        tv_resend_otp_waiting.setVisibility(View.VISIBLE);
        tv_resend_otp.setVisibility(View.GONE);
        countDownTimer.start();
    }

    /**
     * Sends one step with the country, the phone and the current token; a status other than RC200
     * shows the server's message.
     */
    private void send(String action, Map<String, String> map, OnDone onDone) {
        // This writes into the caller's map, so these common keys overwrite any entries with the
        // same name that the caller put in.
        map.put("action", action);
        map.put("country_id", String.valueOf(selectedModal.getId()));
        map.put("phone", contact());
        map.put("token", token);
        new Network(ActivityRegister.this).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The status is compared case-insensitively, so "rc200" also counts as
                    // success.
                    if (obj.getString("status").equalsIgnoreCase("RC200")) {
                        onDone.onDone(obj);
                    } else {
                        AppController.Toast(getApplicationContext(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    // This catch also receives exceptions thrown by onDone, such as a missing
                    // token or message, and toasts their text.
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                // The error text from the network layer is dropped, and the general failure
                // message is shown instead.
                AppController.Toast(ActivityRegister.this);
            }
        });
    }
}

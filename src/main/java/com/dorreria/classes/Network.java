/*
 * Sends POST requests with form parameters to one service URL and hands the string reply or the
 * error text to a VResponse. Each execute builds a Volley StringRequest, optionally shows the
 * spinner first, hides it in whichever listener runs, and then passes the request to
 * AppController's queue. The spinner is created once per instance, so every call on one Network
 * object shares it.
 */
package com.dorreria.classes;

import android.content.Context;
import android.util.Log;

import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Network {
    public static final String TAG = "__DATA__";
    /**
     * Cancellable, so the user can close it while a request is still pending.
     */
    private KProgressHUD progress;
    private Context context;
    /**
     * Can be overridden through the colorchart.domain system property; the value must end with a
     * slash because SERVICE_URL appends a path directly.
     */
    public static final String DOMAIN = System.getProperty("colorchart.domain", "https://colorchart.example/admin/");
    public static final String SERVICE_URL = DOMAIN + "api/services-v2.php";
    /**
     * Operation names; execute never reads them itself.
     */
    public static final String M_GET_PRODUCTS_SERIES = "GET-PRODUCTS";
    public static final String M_GET_COLOR_DETAILS = "GET-COLOR-DETAILS";
    public static final String M_GET_COLLECTIONS = "GET-COLLECTIONS";
    public static final String M_GET_PRODUCTS_COLORS = "GET-COLORS";
    public static final String M_REG_STEP_1 = "REGISTER-STEP-1";
    public static final String M_REG_STEP_2 = "REGISTER-STEP-2";
    public static final String M_REG_STEP_3 = "REGISTER-STEP-3";
    public static final String M_UPDATE_PROFILE = "UPDATE-PROFILE";
    public static final String M_UPDATE_PRIVACY = "ACCEPT-PRIVACY";
    public static final String M_UPDATE_PRIVACY_SMS = "ACCEPT-SMS-PRIVACY";
    public static final String M_GET_PROFILE = "GET-PROFILE";
    public static final String M_GET_COUNTRY = "GET-COUNTRY";
    public static final String M_LOGIN = "LOGIN";
    public static final String M_CHANGE_PASSWORD = "CHANGE-PASSWORD";
    public static final String M_FP_STEP_1 = "FORGOT-PASSWORD-STEP-1";
    public static final String M_FP_STEP_2 = "FORGOT-PASSWORD-STEP-2";
    public static final String M_FP_STEP_3 = "FORGOT-PASSWORD-STEP-3";
    public static final String M_GET_FAV_COLORS = "GET-FAVOURITE-COLORS";
    public static final String M_ADD_REMOVE_FAVORITE = "SAVE-FAVOURITE-COLOR";
    public static final String M_CHANGE_CONTACT_STEP_1 = "CHANGE-CONTACT-STEP-1";
    public static final String M_CHANGE_CONTACT_STEP_2 = "CHANGE-CONTACT-STEP-2";
    public static final String M_SAVE_FCM = "SAVE-FCM";
    public static final String M_RESEND_OTP = "RESEND-OTP";
    public static final String M_SCAN_COLORS = "SCAN-COLOR";
    public static final String M_GET_VIDEOS = "GET-VIDEOS";

    public Network(Context context) {
        this.context = context;
        progress = KProgressHUD.create(context);
        progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(context.getString(R.string.progress_dialog_message))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    /**
     * Same as the three-argument form with the spinner shown.
     */
    public void execute(final Map<String, String> params, final VResponse output) {
        execute(params, output, true);
    }

    public void execute(final Map<String, String> params, final VResponse output, final boolean hasProgress) {
        if (hasProgress) {
            progress.show();
        }
        // Volley delivers both listeners on the main thread, so output callbacks can update views.
        StringRequest req = new StringRequest(Request.Method.POST, SERVICE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                if (hasProgress) {
                    if (progress != null)
                        progress.dismiss();
                }
                // The spinner is dismissed before onSuccess runs, so a dialog opened by the
                // callback is not hidden behind it.
                output.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // getLocalizedMessage can return null, so onError may receive null; the log line
                // below prefixes "" so that case prints as the text "null".
                output.onError(error.getLocalizedMessage());
                VolleyLog.d(TAG, "" + error.getLocalizedMessage());
                AppController.ToastJSONError(context, error.getLocalizedMessage());
                if (hasProgress) {
                    if (progress != null)
                        progress.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body.
                return params;
            }
        };
        // execute returns before any reply arrives, so results reach the caller only through
        // output.
        AppController.getInstance().addToRequestQueue(req);
    }

    private JSONObject toJsonObject(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

/*
 * Keeps a static reference to the running Application so code without a Context can still reach
 * it. It builds one Volley RequestQueue lazily, on the first addToRequestQueue. Its static helpers
 * wrap Toast, Glide image loading, dp-to-pixel conversion and the store, share and link intents.
 * Share text is built either from the package name or from Network.DOMAIN.
 */
package com.dorreria.colorchart;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorreria.classes.Network;

/**
 * The Application: holds the app-wide Volley queue and the small helpers the screens share.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so getInstance returns this
        // object from then on.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The queue is built on first use from the application context, so it is not tied to any
        // single activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(req);
    }

    public static void Toast(Context context, String message) {
        // A null context is skipped without a toast; this happens, for example, when getActivity()
        // is called from a detached fragment.
        if (context != null) {
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A general failure message, for when a request did not get an answer.
     */
    public static void Toast(Context context) {
        Toast(context, "Something went wrong, please try again.");
    }

    /**
     * Shows a request's error text, or the general failure message when it has none.
     */
    public static void ToastJSONError(Context context, String message) {
        // An empty message counts as missing, so a blank error still produces visible feedback.
        if (message == null || message.isEmpty()) {
            Toast(context);
        } else {
            Toast(context, message);
        }
    }

    public static void loadImage(Context context, String url, ImageView img) {
        Glide.with(context).load(url).into(img);
    }

    public static void loadImage(Context context, String url, int placeholder, ImageView img) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(img);
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density, and the result is then rounded. For
        // example, 10 dp at density 2.625 gives 26.25, which becomes 26 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Opens the app's store page in the store app, or on the web when no store app takes it.
     */
    public static void rateUs(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme resolves only when a store app can handle it. Otherwise
            // ActivityNotFoundException sends the user to the https store page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(packageName))));
        }
    }

    public static void shareApp(Activity activity) {
        share(activity, "Find every vinyl colour in the " + activity.getString(R.string.app_name)
                + " app: " + storeLink(activity.getPackageName()));
    }

    /**
     * Shares a link to one colour of one product, built on the server's domain.
     */
    public static void createDynamicLink(Activity activity, int colorId, int productId) {
        // For example, colour 5 of product 12 gives DOMAIN + "color?color_id=5&product_id=12", so
        // DOMAIN must end with a slash for the path to join correctly.
        share(activity, Network.DOMAIN + "color?color_id=" + colorId + "&product_id=" + productId);
    }

    private static String storeLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    private static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system show the picker titled "Share via" every time, instead of
        // going straight to a default app.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }
}

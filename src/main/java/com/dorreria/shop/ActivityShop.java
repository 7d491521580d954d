/*
 * Opens the page given in the "url" extra in a WebView that has JavaScript turned on. Subclasses
 * such as ActivityEducation reuse the whole screen and only change which activity is started.
 */
package com.dorreria.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorreria.colorchart.BaseActivity;
import com.dorreria.colorchart.R;

/**
 * Shows the page at the "url" extra in a WebView; links open inside it.
 */
public class ActivityShop extends BaseActivity {

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, ActivityShop.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView web_view = findViewById(R.id.web_view);
        // WebView ships with JavaScript off, so pages that rely on scripts work only because of
        // this setting.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient());
        // The extra is read without a default; the start helpers shown always put it in.
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }
}

/*
 * Fetches country, banner, social media and about-us data at startup and caches each one as a JSON
 * string through Auth. It then opens MainActivity or ActivityLogin, depending on auth.isLoggedIn,
 * and finishes. A non-RC200 status shows a dialog whose button finishes the activity. Parse errors
 * and network errors only toast, and the splash stays on screen.
 */
package com.dorreria.colorchart;

import android.content.Intent;
import android.os.Bundle;

import com.dorreria.classes.Auth;
import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.views.RegisterBSFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySplash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getCountries();
    }

    private void getCountries() {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_COUNTRY);
        new Network(this).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = obj.getJSONObject("data");
                        // All four keys are required; a missing one throws before anything is
                        // cached.
                        JSONArray countries = data.getJSONArray("country");
                        JSONArray banners = data.getJSONArray("banners");
                        JSONArray social_media = data.getJSONArray("social_media");
                        JSONObject about_us = data.getJSONObject("about_us");
                        // A fresh Auth over the application context is used here instead of the
                        // inherited field.
                        Auth auth = new Auth(getApplicationContext());
                        auth.setCountryList(countries.toString());
                        auth.setBanners(banners.toString());
                        auth.setSocialMedia(social_media.toString());
                        auth.setAboutUs(about_us.toString());
                        // All four values are stored before either next screen is started.
                        if (auth.isLoggedIn()) {
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        } else {
                            startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
                            finish();
                        }
                    } else {
                        RegisterBSFragment registerBSFragment = new RegisterBSFragment("Coming soon!", obj.getString("message"), "Ok");
                        registerBSFragment.setOnButtonClick(() -> finish());
                        registerBSFragment.show(getSupportFragmentManager(), registerBSFragment.getTag());
                    }
                } catch (Exception e) {
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(ActivitySplash.this);
            }
        }, false);
    }

}

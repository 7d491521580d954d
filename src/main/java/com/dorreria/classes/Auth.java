/*
 * Keeps the signed-in user's identity and some cached server data in one private SharedPreferences
 * file. Each setter writes asynchronously with apply, and each getter returns a fixed default when
 * its key is absent. Login state comes only from whether an id is stored.
 */
package com.dorreria.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class Auth {
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private String NAME = "__dorreria_app__";

    public Auth(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * All three values go through one editor and one apply, so they are written together.
     */
    public void setAuth(String username, String id, String contact_no) {
        editor = preferences.edit();
        editor.putString("username", username);
        editor.putString("contact_no", contact_no);
        editor.putString("id", id);
        editor.apply();
    }

    public void setContactNo(String contact_no) {
        editor = preferences.edit();
        editor.putString("contact_no", contact_no);
        editor.apply();
    }

    public String getUsername() {
        return preferences.getString("username", "");
    }

    public String getContactNo() {
        return preferences.getString("contact_no", "");
    }

    public String getId() {
        return preferences.getString("id", "");
    }

    public void setCountryList(String country) {
        editor = preferences.edit();
        editor.putString("country_list", country);
        editor.apply();
    }

    public String getCountryList() {
        // The "[]" default here and the "{}" default in getAboutUs let callers parse the result as
        // an empty JSON array or object before anything is cached.
        return preferences.getString("country_list", "[]");
    }

    public void setBanners(String value) {
        editor = preferences.edit();
        editor.putString("banners_list", value);
        editor.apply();
    }

    public String getBanners() {
        return preferences.getString("banners_list", "[]");
    }

    public void setSocialMedia(String data) {
        editor = preferences.edit();
        editor.putString("social_media_list", data);
        editor.apply();
    }

    public String getSocialMedia() {
        return preferences.getString("social_media_list", "[]");
    }

    public void setAboutUs(String about) {
        editor = preferences.edit();
        editor.putString("about_us", about);
        editor.apply();
    }

    public String getAboutUs() {
        return preferences.getString("about_us", "{}");
    }

    public void setShowPrivacy(int status) {
        editor = preferences.edit();
        editor.putInt("show_privacy_policy", status);
        editor.apply();
    }

    public boolean isShowPrivacy() {
        // True only for a stored 1; an absent key, 0 or any other number reads as false.
        return preferences.getInt("show_privacy_policy", 0) == 1;
    }

    public void setShowSMSPrivacy(int status) {
        editor = preferences.edit();
        editor.putInt("show_sms_privacy_policy", status);
        editor.apply();
    }

    public boolean isShowSMSPrivacy() {
        return preferences.getInt("show_sms_privacy_policy", 0) == 1;
    }

    public boolean isLoggedIn() {
        // An empty id, such as one stored by setAuth with "", counts as logged out, the same as no
        // id at all.
        return !preferences.getString("id", "").isEmpty();
    }

    /**
     * Reads the stored count and writes it plus one, so 3 becomes 4; before any call the default 0
     * makes the first call write 1.
     */
    public void setNotificationCount() {
        editor = preferences.edit();
        int count = preferences.getInt("notification_count", 0);
        editor.putInt("notification_count", count + 1);
        editor.apply();
    }

    public int getNotificationCount() {
        return preferences.getInt("notification_count", 0);
    }

    public void resetNotificationCount() {
        editor = preferences.edit();
        editor.putInt("notification_count", 0);
        editor.apply();
    }

    /**
     * Only identity, privacy-acceptance and notification-count keys are cleared; cached country,
     * banner, social media, about-us and SMS-privacy values stay.
     */
    public void logout() {
        editor = preferences.edit();
        editor.remove("contact_no");
        editor.remove("username");
        editor.remove("id");
        editor.remove("show_privacy_policy");
        editor.remove("notification_count");
        editor.apply();
    }
}

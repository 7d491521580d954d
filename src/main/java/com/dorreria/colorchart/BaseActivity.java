/*
 * Base for the app's activities: each gets an Auth built in onCreate, and back simply finishes the
 * activity.
 */
package com.dorreria.colorchart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorreria.classes.Auth;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set only once super.onCreate has run in a subclass, so subclasses must call it first.
     */
    protected Auth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = new Auth(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

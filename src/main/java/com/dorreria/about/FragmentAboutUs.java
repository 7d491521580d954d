/*
 * Builds the about-us screen from one JSON object that Auth cached. The title is set as plain
 * text, the description is parsed as HTML, and the image is loaded through AppController with a
 * placeholder. Every field is read with optString, so a missing key gives an empty string rather
 * than an exception. onResume casts the host to MainActivity to set the toolbar title, so the
 * fragment only works inside that activity.
 */
package com.dorreria.about;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorreria.classes.Auth;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;

import org.json.JSONObject;

/**
 * Shows the about-us that the launch screen cached in Auth.
 */
public class FragmentAboutUs extends Fragment {

    public static FragmentAboutUs newInstance() {
        return new FragmentAboutUs();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_about);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        try {
            // A missing or non-JSON cache throws here. The catch below then leaves the freshly
            // inflated layout on screen with its default, unfilled views.
            JSONObject about = new JSONObject(new Auth(getActivity()).getAboutUs());
            ((TextView) view.findViewById(R.id.tv_title)).setText(about.optString("title"));
            ((TextView) view.findViewById(R.id.tv_description)).setText(Html.fromHtml(about.optString("description")));
            // The same placeholder drawable covers both the loading state and a failed load, since
            // loadImage passes it to both placeholder and error.
            AppController.loadImage(getActivity(), about.optString("image"), R.drawable.ic_placeholder_gallary,
                    (ImageView) view.findViewById(R.id.img));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}

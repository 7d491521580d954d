/*
 * Turns the JSON array Auth cached into rows inside a LinearLayout, each with a name, an icon and
 * a click that opens its link. Everything is built once in onCreateView, and nothing is fetched
 * from the network here. A missing key or bad JSON stops the loop at that entry but keeps the rows
 * already added.
 */
package com.dorreria.social;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorreria.classes.Auth;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the social media entries that the launch screen cached in Auth; a tap opens the link.
 */
public class FragmentSocialMedia extends Fragment {

    public static FragmentSocialMedia newInstance() {
        return new FragmentSocialMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_social);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_media, container, false);
        LinearLayout ll_social = view.findViewById(R.id.ll_social);
        try {
            JSONArray array = new JSONArray(new Auth(getActivity()).getSocialMedia());
            for (int i = 0; i < array.length(); i++) {
                JSONObject social = array.getJSONObject(i);
                View row = inflater.inflate(R.layout.row_social_media, ll_social, false);
                ((TextView) row.findViewById(R.id.tv_name)).setText(social.getString("name"));
                AppController.loadImage(getActivity(), social.getString("icon"), R.drawable.ic_placeholder_gallary,
                        (ImageView) row.findViewById(R.id.img));
                // The link is read into a local for each row, so every lambda captures its own
                // link rather than a shared variable.
                String link = social.getString("link");
                // ACTION_VIEW lets the system pick an app for the link's scheme. startActivity
                // throws ActivityNotFoundException when no app can handle it.
                row.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
                ll_social.addView(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}

/*
 * Builds the home screen in two independent parts. The first is a set of banner rows inflated from
 * the JSON array Auth cached, each with a title and an image. The second is a notification card
 * filled from the newest row SQL returns. A banner parse error ends the banner loop, but the
 * notification part runs after the try, so it still appears.
 */
package com.dorreria.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorreria.classes.Auth;
import com.dorreria.classes.SQL;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.notifications.NotificationModal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen: the banners cached at launch and the latest stored notification, if there is one.
 */
public class FragmentHome extends Fragment {

    public static FragmentHome newInstance() {
        return new FragmentHome();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_home);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        LinearLayout ll_banners = view.findViewById(R.id.ll_banners);
        try {
            JSONArray banners = new JSONArray(new Auth(getActivity()).getBanners());
            // Rows are added one at a time, so banners before a broken entry stay on screen.
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                // Each row is inflated with attachToRoot set to false so it picks up the parent's
                // layout params, and it is then added explicitly below.
                View row = inflater.inflate(R.layout.row_banner, ll_banners, false);
                ((TextView) row.findViewById(R.id.tv_title)).setText(banner.getString("title"));
                AppController.loadImage(getActivity(), banner.getString("image"), R.drawable.ic_placeholder_gallary,
                        (ImageView) row.findViewById(R.id.img));
                ll_banners.addView(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The database is opened and closed around a single read. When nothing is stored, the card
        // keeps the visibility the layout gave it.
        SQL sql = new SQL(getActivity()).open();
        NotificationModal last = sql.getLastNotification();
        sql.close();
        if (last != null) {
            View ll_notification = view.findViewById(R.id.ll_notification);
            ll_notification.setVisibility(View.VISIBLE);
            ((TextView) ll_notification.findViewById(R.id.tv_title)).setText(last.getTitle());
            ((TextView) ll_notification.findViewById(R.id.tv_message)).setText(last.getContent());
        }
        return view;
    }
}

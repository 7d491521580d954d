package com.dorreria.profile;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.classes.Auth;
import com.dorreria.colorchart.AppTestBase;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers for the profile, notification and content tests. */
public class Screens {

    /** Logs the user in and opens MainActivity, on the fragment if one is given. */
    public static MainActivity open(String user, String id, String phone, Fragment fragment) {
        new Auth(RuntimeEnvironment.getApplication()).setAuth(user, id, phone);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (fragment != null) {
            activity.changeFragment(fragment);
        }
        return activity;
    }

    /** The fragment's view once the fragment is on screen. */
    public static View screen(MainActivity activity, Fragment fragment) {
        AppTestBase.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) == fragment
                && fragment.getView() != null);
        return fragment.getView();
    }

    /** The list's row at that position, laid out so it can be tapped. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

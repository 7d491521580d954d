package com.dorreria.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.about.FragmentAboutUs;
import com.dorreria.classes.Auth;
import com.dorreria.colorchart.ActivitySplash;
import com.dorreria.colorchart.AppTestBase;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.education.ActivityEducation;
import com.dorreria.shop.ActivityShop;
import com.dorreria.social.FragmentSocialMedia;
import com.dorreria.videos.FragmentVideos;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Checks the content screens against fixed data: the video list and its links, and the about-us
 * and social-media screens filled from what the splash screen cached. It also checks the shop and
 * education drawer entries, which each open a web page. Fragments are opened in MainActivity with
 * open() and found with screen(). A started intent is taken from the activity's shadow and, where
 * the test goes on, passed to the next activity.
 */
public class ContentTest extends AppTestBase {

    @Test
    public void videosAreListedAndATapOpensTheLink() {
        FragmentVideos f = FragmentVideos.newInstance();
        MainActivity activity = open("alice", "1", "5550101", f);
        RecyclerView rv = screen(activity, f).findViewById(R.id.recycler_view);
        // Polls until the adapter exists and holds exactly two videos.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("How to apply vinyl", text(row(rv, 0), R.id.tv_title));
        row(rv, 1).performClick();
        // Tapping the second row starts an ACTION_VIEW intent carrying its link.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://videos.example/watch/2", intent.getDataString());
    }

    @Test
    public void aboutUsAndSocialMediaShowWhatLaunchCached() {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // Auth.getAboutUs() gives the empty JSON object {} until the splash screen's work has
        // stored the data, so the fragment is opened only afterwards.
        waitFor(() -> !new Auth(context).getAboutUs().equals("{}"));
        FragmentAboutUs about = FragmentAboutUs.newInstance();
        MainActivity activity = open("alice", "1", "5550101", about);
        View v = screen(activity, about);
        assertEquals("About Dorreria", text(v, R.id.tv_title));
        assertTrue(text(v, R.id.tv_description).startsWith("Dorreria makes self-adhesive vinyl"));

        FragmentSocialMedia social = FragmentSocialMedia.newInstance();
        activity.changeFragment(social);
        ViewGroup rows = screen(activity, social).findViewById(R.id.ll_social);
        assertEquals(3, rows.getChildCount());
        assertEquals("Instagram", text(rows.getChildAt(1), R.id.tv_name));
        rows.getChildAt(1).performClick();
        assertEquals("https://instagram.example/dorreria", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shopAndEducationOpenTheirPages() {
        MainActivity activity = open("alice", "1", "5550101", null);
        activity.findViewById(R.id.nav_shop).performClick();
        // The intent that the shop entry started is passed to ActivityShop, whose web view then
        // loads the page.
        WebView web = Robolectric.buildActivity(ActivityShop.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().findViewById(R.id.web_view);
        assertEquals("https://vendor.example", shadowOf(web).getLastLoadedUrl());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_education, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEducation.class.getName(), intent.getComponent().getClassName());
        web = Robolectric.buildActivity(ActivityEducation.class, intent).setup().get().findViewById(R.id.web_view);
        assertEquals("https://www.vendor.example/pages/online-education-coming-soon", shadowOf(web).getLastLoadedUrl());
    }
}

/*
 * Exercises MainActivity as the app's shell: home content, the privacy sheets after login, the
 * token sent to the server, the drawer's rate, share and logout items, back navigation, and
 * starting straight into a colour. openMain logs in, opens the activity without a fragment and
 * waits until the activity puts its own fragment in the content frame. Some tests depend on state
 * set up by earlier steps of the same test. For example, launchTarget caches the banners that home
 * then shows.
 */
package com.dorreria.colorchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorreria.classes.Auth;
import com.dorreria.classes.SQL;
import com.dorreria.collections.FragmentCollections;
import com.dorreria.colors.ColorsDetailsFragment;
import com.dorreria.home.FragmentHome;
import com.dorreria.notifications.MyFirebaseMessagingService;
import com.dorreria.profile.FragmentUpdateProfile;
import com.dorreria.views.BSPrivacyPolicyFragment;
import com.dorreria.views.BSSMSPrivacyPolicyFragment;
import com.dorreria.views.LogoutBSFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5, 6, 7, 19 and 20: the main shell and what it starts. */
public class MainScreenTest extends AppTestBase {

    static MainActivity openMain(String user, String id, String phone) {
        MainActivity main = open(user, id, phone, null);
        waitFor(() -> shown(main) != null);
        return main;
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void homeShowsCachedBannersAndLatestNotification() {
        // Running the splash first caches the banners that home reads.
        LaunchLoginTest.launchTarget();
        SQL sql = new SQL(context).open();
        // Two rows are inserted so the newer one must win; home shows only the latest
        // notification.
        sql.insertNotification("Older", "first", "");
        sql.insertNotification("New colours", "Metallic series is here", "");
        sql.close();
        View home = shown(openMain("bob", "2", "5550102")).getView();
        LinearLayout banners = home.findViewById(R.id.ll_banners);
        // One child view is expected per cached banner, two in all.
        assertEquals(2, banners.getChildCount());
        assertEquals("Summer Collection", ((TextView) banners.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        View notification = home.findViewById(R.id.ll_notification);
        assertEquals(View.VISIBLE, notification.getVisibility());
        assertEquals("New colours", ((TextView) notification.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void homeHidesNotificationWhenNoneIsStored() {
        View home = shown(openMain("bob", "2", "5550102")).getView();
        assertEquals(View.GONE, home.findViewById(R.id.ll_notification).getVisibility());
    }

    @Test
    public void acceptingPrivacySheetsClearsFlagsAndProfileShowsTheDate() {
        // This account logs in with both privacy flags set, so MainActivity opens both sheets.
        ActivityLogin login = LaunchLoginTest.typeLogin("alice", "alice123");
        waitFor(login::isFinishing);
        Auth auth = new Auth(context);
        assertTrue(auth.isShowPrivacy() && auth.isShowSMSPrivacy());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The sheets are found by exact class because the SMS sheet is a subclass; instanceof on
        // the parent class would match both.
        for (Class<?> sheet : new Class<?>[]{BSPrivacyPolicyFragment.class, BSSMSPrivacyPolicyFragment.class}) {
            Fragment f = main.getSupportFragmentManager().getFragments().stream()
                    .filter(x -> x.getClass() == sheet).findFirst().get();
            f.getView().findViewById(R.id.btn_accept).performClick();
        }
        // Both accept requests run at once, and the wait ends only when both replies have cleared
        // their flags.
        waitFor(() -> !auth.isShowPrivacy() && !auth.isShowSMSPrivacy());
        main.changeFragment(FragmentUpdateProfile.newInstance());
        waitFor(() -> shown(main) instanceof FragmentUpdateProfile && shown(main).getView() != null
                && ((TextView) shown(main).getView().findViewById(R.id.tv_ppa_date)).getText().toString().startsWith("20"));
        // The recorded IP is the loopback address the server saw the request come from.
        assertEquals("127.0.0.1", ((TextView) shown(main).getView().findViewById(R.id.tv_ppa_ip_sms)).getText().toString());
    }

    @Test
    public void newTokenIsStoredOnServer() throws Exception {
        new Auth(context).setAuth("bob", "2", "5550102");
        // The nanoTime suffix makes the token unique, so a log line from an earlier run cannot
        // satisfy the wait.
        String token = "token-" + System.nanoTime();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
        waitFor(() -> {
            try {
                // The server log is the only place this request shows up, so it is polled until
                // the line appears.
                return lastLogLine("SAVE-FCM user 2 token " + token) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void rateOpensStorePageOrWebPageAndShareUsesChooser() {
        MainActivity main = openMain("bob", "2", "5550102");
        drawer(main, R.id.nav_rate);
        // With activity checks off, the market intent counts as started even though nothing
        // handles it.
        assertEquals("market://details?id=com.dorreria.colorchart", LaunchLoginTest.nextStarted().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.dorreria.colorchart";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // checkActivities(true) makes a start with no handler fail. Only the browser intent is
        // registered, so the market attempt fails and the app opens the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer(main, R.id.nav_rate);
        assertEquals(web, LaunchLoginTest.nextStarted().getDataString());
        // Turned back off so the share start below is not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        drawer(main, R.id.nav_share);
        Intent chooser = LaunchLoginTest.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the same web store link checked above.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(web));
    }

    @Test
    public void logoutClearsAuthAndLandsOnLogin() {
        MainActivity main = openMain("bob", "2", "5550102");
        drawer(main, R.id.nav_logout);
        // Idling lets the logout sheet attach and build its view before it is searched for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment sheet = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LogoutBSFragment).findFirst().get();
        sheet.getView().findViewById(R.id.btn_yes).performClick();
        // The click runs synchronously, so its results are checked without waiting.
        assertFalse(new Auth(context).isLoggedIn());
        assertEquals(ActivityLogin.class.getName(), LaunchLoginTest.nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFromSecondScreenReturnsToHome() {
        MainActivity main = openMain("bob", "2", "5550102");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_vinyl_colors);
        waitFor(() -> shown(main) instanceof FragmentCollections);
        // Back from a second tab returns to home and does not close the activity.
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof FragmentHome);
        assertFalse(main.isFinishing());
    }

    @Test
    public void startWithColourOpensItsDetails() {
        new Auth(context).setAuth("bob", "2", "5550102");
        MainActivity.start(context, 1, 1);
        // start() only issues the intent, so the test reads it back and builds the activity from
        // it, because Robolectric does not launch it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LaunchLoginTest.nextStarted()).setup().get();
        waitFor(() -> shown(main) instanceof ColorsDetailsFragment && shown(main).getView() != null
                && "Signal Red".equals(((TextView) shown(main).getView().findViewById(R.id.tv_name)).getText().toString()));
    }
}

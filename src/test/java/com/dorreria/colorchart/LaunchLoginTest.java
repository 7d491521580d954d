/*
 * Checks where the splash screen sends the user, and how the login screen validates and stores a
 * login, against the local server. launchTarget builds ActivitySplash, waits for the first intent
 * it starts and requires the splash to be finishing. operator posts form data straight to the
 * server to close and reopen the service. typeLogin fills both fields and taps the button.
 * MainScreenTest reuses launchTarget, typeLogin and nextStarted.
 */
package com.dorreria.colorchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorreria.classes.Auth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Jobs 1 and 2: launch and log in. */
public class LaunchLoginTest extends AppTestBase {

    static Intent nextStarted() {
        // Intents are read from the application's shadow, so starts from any activity are seen in
        // start order, each returned only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String launchTarget() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The one-slot array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertTrue(splash.isFinishing());
        return next[0].getComponent().getClassName();
    }

    @Test
    public void launchLoggedOutCachesDataAndLandsOnLogin() {
        assertEquals(ActivityLogin.class.getName(), launchTarget());
        Auth auth = new Auth(context);
        // The cached lists are checked through Auth's stored strings, by substring.
        assertTrue(auth.getCountryList().contains("United States"));
        assertTrue(auth.getBanners().contains("Summer Collection"));
    }

    @Test
    public void launchLoggedInLandsOnMain() {
        new Auth(context).setAuth("bob", "2", "5550102");
        assertEquals(MainActivity.class.getName(), launchTarget());
    }

    @Test
    public void launchWhileServiceClosedShowsComingSoonSheet() throws Exception {
        // Service state lives in the shared server, so the finally block reopens it; otherwise
        // later tests would launch into the closed sheet.
        operator("action=SET-SERVICE&open=0");
        try {
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            Fragment[] sheet = new Fragment[1];
            // The sheet is taken as the splash's first fragment, and the wait continues until its
            // view exists.
            waitFor(() -> !splash.getSupportFragmentManager().getFragments().isEmpty()
                    && (sheet[0] = splash.getSupportFragmentManager().getFragments().get(0)).getView() != null);
            assertEquals("Coming soon!", ((TextView) sheet[0].getView().findViewById(R.id.tv_title)).getText().toString());
            assertTrue(((TextView) sheet[0].getView().findViewById(R.id.tv_message)).getText().toString().contains("launching"));
            sheet[0].getView().findViewById(R.id.btn_ok).performClick();
            assertTrue(splash.isFinishing());
        } finally {
            operator("action=SET-SERVICE&open=1");
        }
    }

    /** What the server's operator sends; no app screen does. */
    private static void operator(String form) throws Exception {
        // The endpoint is appended directly to the domain property, so that property must end with
        // a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("colorchart.domain") + "api/services-v2.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Requires HTTP 200, then closes the response stream to release the connection.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    static ActivityLogin typeLogin(String user, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.materialButton).performClick();
        return login;
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        typeLogin("", "x");
        // Empty fields are refused with a toast before any request is made, so no waitFor is
        // needed. A password of a single space counts as empty.
        assertEquals("Please enter email address/username", ShadowToast.getTextOfLatestToast());
        typeLogin("bob", " ");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        ActivityLogin login = typeLogin("bob", "wrong-password");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the login screen open and stores nothing in Auth.
        assertTrue(!login.isFinishing() && !new Auth(context).isLoggedIn());
    }

    @Test
    public void loginStoresUserAndOpensMain() {
        // The email form of the login is accepted and maps to user id 2.
        ActivityLogin login = typeLogin("bob@example.com", "bob12345");
        waitFor(login::isFinishing);
        Auth auth = new Auth(context);
        assertEquals("2", auth.getId());
        assertEquals("5550102", auth.getContactNo());
        // This account has both policies accepted already, so neither privacy flag is set.
        assertTrue(!auth.isShowPrivacy() && !auth.isShowSMSPrivacy());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity becomes the root of a new task, with the login screen gone from it.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that both are set, without requiring other flags to be
        // absent.
        assertEquals(newTask, main.getFlags() & newTask);
    }
}

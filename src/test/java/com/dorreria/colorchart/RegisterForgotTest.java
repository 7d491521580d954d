/*
 * Drives the register and forgot-password screens through their three steps: the contact number
 * and OTP request, the OTP check, then the account or new password. It reads the issued code with
 * lastOtp and proves each result by logging in through the login screen. Each test draws its own
 * random number, so registrations never share a number.
 */
package com.dorreria.colorchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dorreria.classes.Auth;
import com.dorreria.profile.FragmentChangeContactNumber;
import com.dorreria.views.TextField;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;

/**
 * Jobs 3 and 4: register and forgot password, each through its OTP steps; and the country that
 * their OTP steps and the contact number change need.
 */
public class RegisterForgotTest extends AppTestBase {

    /**
     * Always eight digits starting with 7: nextInt(8999999) gives 0 to 8999998, so the sum runs
     * from 1000000 to 9999998. For example, 234567 gives 71234567. JUnit builds a new instance for
     * each test, so each test draws afresh.
     */
    private final String phone = "7" + (1000000 + new Random().nextInt(8999999));

    @Before
    public void launch() {
        LaunchLoginTest.launchTarget();
    }

    /**
     * Casts to EditText, so an id that names another kind of view throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tapAndWaitFor(Activity a, int button, int step) {
        a.findViewById(button).performClick();
        // Polls until the step view becomes visible instead of checking straight after the click.
        waitFor(() -> a.findViewById(step).getVisibility() == View.VISIBLE);
    }

    /** Taps the button of the sheet that the activity shows once it is there. */
    private static void tapSheetButton(FragmentActivity a) {
        // Only the activity's first fragment is used, so the sheet must be the first one added;
        // waiting for its view keeps the click from coming before the sheet exists.
        waitFor(() -> !a.getSupportFragmentManager().getFragments().isEmpty()
                && a.getSupportFragmentManager().getFragments().get(0).getView() != null);
        a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btn_ok).performClick();
    }

    private void register(String username, String password) throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.tv_create_acc).performClick();
        // Built with the intent that the login screen started, as a real tap would deliver it.
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class, LaunchLoginTest.nextStarted()).setup().get();
        type(register, R.id.et_contact, phone);
        tapAndWaitFor(register, R.id.btn_send_otp, R.id.ll_step_2);
        // The code is looked up by the number with the +1 country code in front, for example
        // +171234567.
        type(register, R.id.et_otp, lastOtp("+1" + phone));
        tapAndWaitFor(register, R.id.btn_verify, R.id.ll_step_3);
        type(register, R.id.et_username, username);
        type(register, R.id.et_email, username + "@example.com");
        type(register, R.id.et_password, password);
        // A wrong confirmation goes first; its toast is read without waiting, so the mismatch must
        // be caught on the click itself, and the form stays open for the retry.
        type(register, R.id.et_conf_password, password + "x");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Password & confirm password are not match", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_conf_password, password);
        register.findViewById(R.id.btn_register).performClick();
        tapSheetButton(register);
        assertTrue(register.isFinishing());
    }

    private boolean logsIn(String username, String password) {
        ActivityLogin login = LaunchLoginTest.typeLogin(username, password);
        waitFor(() -> login.isFinishing() || "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // The logged-in state is read before the logout, which clears it so the next call starts
        // logged out.
        boolean in = new Auth(context).isLoggedIn();
        new Auth(context).logout();
        return in;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        register("user" + phone, "secret1");
        assertTrue(logsIn("user" + phone, "secret1"));
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
        register("user" + phone, "old-secret");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.tv_forgot_password).performClick();
        ActivityForgotPassword forgot = Robolectric.buildActivity(ActivityForgotPassword.class, LaunchLoginTest.nextStarted()).setup().get();
        type(forgot, R.id.et_contact, phone);
        tapAndWaitFor(forgot, R.id.btn_send_otp, R.id.ll_step_2);
        type(forgot, R.id.et_otp, lastOtp("+1" + phone));
        tapAndWaitFor(forgot, R.id.btn_verify, R.id.ll_step_3);
        type(forgot, R.id.et_password, "new-secret");
        type(forgot, R.id.et_conf_password, "new-secret");
        forgot.findViewById(R.id.btn_change_password).performClick();
        tapSheetButton(forgot);
        // The new password must log in, then the old one must be refused; logsIn logs out between
        // the two.
        assertTrue(logsIn("user" + phone, "new-secret"));
        assertTrue(!logsIn("user" + phone, "old-secret"));
    }

    @Test
    public void wrongOtpAndTakenPhoneAreRefused() throws Exception {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        // 5550101 is the contact number of a stored user, so this first request must be turned
        // down.
        type(register, R.id.et_contact, "5550101");
        register.findViewById(R.id.btn_send_otp).performClick();
        waitFor(() -> "Contact number already registered".equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.et_contact, phone);
        tapAndWaitFor(register, R.id.btn_send_otp, R.id.ll_step_2);
        // A fixed code that the test expects to be rejected, after which step three must stay
        // hidden.
        type(register, R.id.et_otp, "0000000");
        register.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, register.findViewById(R.id.ll_step_3).getVisibility());
    }

    @Test
    public void otpWithoutASelectedCountryIsRefused() {
        // The only stored country has selected set to 0, so no country is chosen.
        new Auth(context).setCountryList("[{\"id\":\"1\",\"name\":\"United States\",\"country_code\":\"+1\",\"selected\":\"0\"}]");
        for (Class<? extends Activity> screen : List.of(ActivityRegister.class, ActivityForgotPassword.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            type(a, R.id.et_contact, phone);
            // Clears earlier toasts so that the check below reads only the toast from this click.
            ShadowToast.reset();
            a.findViewById(R.id.btn_send_otp).performClick();
            assertEquals("Country not available", ShadowToast.getTextOfLatestToast());
        }
        FragmentChangeContactNumber f = FragmentChangeContactNumber.newInstance();
        View v = screen(open("alice", "1", "5550101", f), f);
        ((TextField) v.findViewById(R.id.tf_contact)).setText(phone);
        ShadowToast.reset();
        v.findViewById(R.id.btn_verify).performClick();
        assertEquals("Country not available", ShadowToast.getTextOfLatestToast());
    }
}

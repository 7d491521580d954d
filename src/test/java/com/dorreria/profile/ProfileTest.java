package com.dorreria.profile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorreria.classes.Auth;
import com.dorreria.colorchart.ActivityLogin;
import com.dorreria.colorchart.AppTestBase;
import com.dorreria.colorchart.R;
import com.dorreria.views.TextField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Edits the test users' profile, password and contact number through their fragments in
 * MainActivity. It checks the saved values by reloading the screen or by logging in. Every change
 * is undone within the same test: the city is put back, the password is restored in finally, and a
 * second round resets the number. Later tests wait for the original values, such as the city
 * Springfield. Each success shows a sheet in the fragment's child manager, which tapOk closes
 * before the test goes on.
 */
public class ProfileTest extends AppTestBase {

    private static TextField field(View screen, int id) {
        // The return type comes from the caller, so an id that does not name a TextField throws
        // ClassCastException.
        return screen.findViewById(id);
    }

    /** Taps the button of the success sheet that the fragment shows. */
    private static void tapOk(Fragment fragment) {
        FragmentManager fm = fragment.getChildFragmentManager();
        waitFor(() -> !fm.getFragments().isEmpty() && fm.getFragments().get(0).getView() != null);
        fm.getFragments().get(0).getView().findViewById(R.id.btn_ok).performClick();
        // Waiting for the sheet to go stops a later tapOk from pressing this sheet's button again.
        waitFor(() -> fm.getFragments().isEmpty());
    }

    /** Opens alice's profile once it shows that city. */
    private static Fragment profile(String city) {
        FragmentUpdateProfile f = FragmentUpdateProfile.newInstance();
        View v = screen(open("alice", "1", "5550101", f), f);
        // The city field fills only once the profile has loaded, so seeing the expected city shows
        // that the load and any earlier save have landed.
        waitFor(() -> field(v, R.id.tf_city).getText().equals(city));
        return f;
    }

    /**
     * loaded is the city the profile must show before the edit, and city is the one saved.
     */
    private static View saveCity(String loaded, String city) {
        Fragment f = profile(loaded);
        field(f.getView(), R.id.tf_city).setText(city);
        f.getView().findViewById(R.id.btn_update_profile).performClick();
        tapOk(f);
        return f.getView();
    }

    @Test
    public void profileLoadsAndAnEditIsSavedAndLoadsAgain() {
        View v = saveCity("Springfield", "Chicago");
        assertEquals("Alice", field(v, R.id.tf_first_name).getText());
        assertEquals("United States", field(v, R.id.tf_country).getText());
        // Opened again, the profile shows the saved city; it is then put back. alice has no second
        // street line, which the server sends as a JSON null: it stays empty through the save.
        v = saveCity("Chicago", "Springfield");
        assertEquals("", field(v, R.id.tf_address_2).getText());
    }

    private static void changePassword(String current, String next) {
        FragmentChangePassword f = FragmentChangePassword.newInstance();
        View v = screen(open("bob", "2", "5550102", f), f);
        field(v, R.id.tf_current_password).setText(current);
        field(v, R.id.tf_new_password).setText(next);
        field(v, R.id.tf_conf_password).setText(next);
        v.findViewById(R.id.btn_change_password).performClick();
        // A current password of wrong is the only case that expects a refusal; any other value
        // must succeed and show the sheet.
        if (current.equals("wrong")) {
            waitFor(() -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        } else {
            tapOk(f);
        }
    }

    @Test
    public void changedPasswordLogsIn() {
        changePassword("bob12345", "bobNew678");
        // finally restores the old password even if the login check fails, so other tests can
        // still log in with it.
        try {
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            ((EditText) login.findViewById(R.id.et_email)).setText("bob");
            ((EditText) login.findViewById(R.id.et_password)).setText("bobNew678");
            login.findViewById(R.id.materialButton).performClick();
            waitFor(login::isFinishing);
            assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        } finally {
            changePassword("bobNew678", "bob12345");
        }
    }

    @Test
    public void contactNumberChangesWithItsOtp() throws Exception {
        // The single stored country is marked selected, which the OTP request needs.
        new Auth(context).setCountryList("[{\"id\":\"1\",\"name\":\"United States\",\"country_code\":\"+1\",\"selected\":\"1\"}]");
        FragmentChangeContactNumber f = FragmentChangeContactNumber.newInstance();
        View v = screen(open("alice", "1", "5550101", f), f);
        // The second round puts alice's number back.
        for (String phone : new String[]{"5550199", "5550101"}) {
            field(v, R.id.tf_contact).setText(phone);
            v.findViewById(R.id.btn_verify).performClick();
            waitFor(() -> v.findViewById(R.id.ll_section_2).getVisibility() == View.VISIBLE);
            // The code was issued to the number with the +1 country code, for example +15550199.
            field(v, R.id.tf_otp).setText(lastOtp("+1" + phone));
            v.findViewById(R.id.btn_verify_otp).performClick();
            tapOk(f);
            assertEquals(phone, new Auth(context).getContactNo());
        }
    }

    @Test
    public void emptyFirstNameAndWrongPasswordAreRefused() {
        View v = profile("Springfield").getView();
        field(v, R.id.tf_first_name).setText("");
        v.findViewById(R.id.btn_update_profile).performClick();
        // Read without waiting, so an empty first name must be refused on the click itself.
        assertEquals("Please enter first name", ShadowToast.getTextOfLatestToast());

        changePassword("wrong", "whatever1");
    }
}

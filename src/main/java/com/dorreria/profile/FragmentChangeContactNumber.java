/*
 * Lets a signed-in user replace their contact number in two server steps guarded by a one-time
 * code. onCreateView reads the preselected country from the stored country list. The verify button
 * then sends step 1 with the country, phone and user id. A successful reply stores a token, swaps
 * the entry section for the code section and starts a two-minute resend countdown. The resend link
 * and the verify-code button both send that token, and a successful resend replaces it from its
 * own reply. After step 2 succeeds, pressing the dialog button saves the new number through Auth
 * and resets the form to section 1.
 */
package com.dorreria.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorreria.classes.Auth;
import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.CountryModal;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.views.RegisterBSFragment;
import com.dorreria.views.TextField;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentChangeContactNumber extends Fragment {

    private TextField tf_country,tf_contact,tf_otp;
    private Button btn_verify_otp;
    private LinearLayout ll_section_1,ll_section_2;

    /**
     * Country sent with every request. It is set from the stored list in onCreateView and stays
     * null when no entry is marked selected, which blocks step 1.
     */
    private CountryModal selectedModal=null;
    /**
     * Created once per view in onCreateView and started after each successful send or resend.
     */
    private CountDownTimer countDownTimer;
    private TextView tv_message,tv_resend_otp,tv_resend_otp_waiting;
    /**
     * Server token from the last successful step 1 or resend reply. It is empty until then, and
     * resend and step 2 send whatever value it holds.
     */
    private String token="";


    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity mainActivity=(MainActivity) getActivity();
        mainActivity.setTitleString(R.string.nav_change_contact);
    }

    public static FragmentChangeContactNumber newInstance() {
        return new FragmentChangeContactNumber();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_change_contact_number, container, false);

        tf_country=view.findViewById(R.id.tf_country);
        tf_contact=view.findViewById(R.id.tf_contact);
        tf_otp=view.findViewById(R.id.tf_otp);
        ll_section_1=view.findViewById(R.id.ll_section_1);
        ll_section_2=view.findViewById(R.id.ll_section_2);
        tv_message=view.findViewById(R.id.tv_message);
        tv_resend_otp_waiting=view.findViewById(R.id.tv_resend_otp_waiting);
        tv_resend_otp=view.findViewById(R.id.tv_resend_otp);
        btn_verify_otp=view.findViewById(R.id.btn_verify_otp);

        // Fill country name
        try {
            Auth auth=new Auth(getActivity());

            JSONArray countryArray=new JSONArray(auth.getCountryList());
            for (int i=0; i < countryArray.length(); i++) {
                JSONObject country_data = countryArray.getJSONObject(i);

                // The "selected" value is a string parsed as an integer. The loop does not stop at
                // a match, so with several entries marked 1 the last one wins. A non-numeric value
                // throws and ends the loop through the catch below.
                if(Integer.parseInt(country_data.getString("selected"))==1){
                    this.selectedModal=new CountryModal(Integer.parseInt(country_data.getString("id")),country_data.getString("name"),country_data.getString("country_code"));
                }
            }

            // If no entry is selected, the field stays empty and selectedModal stays null, so
            // sending an OTP is refused.
            if(selectedModal!=null){
                tf_country.setText(this.selectedModal.toString());
            }
        }catch (Exception e){
            // A parse failure is only logged. The country field stays as it was, and selectedModal
            // keeps whatever was set before the failure.
            e.printStackTrace();
        }


        // Runs 120000 ms with a tick every 1000 ms. onTick shows whole seconds left, truncated, so
        // 119500 ms remaining shows 119. When it ends, the waiting text is hidden and the resend
        // link shown.
        countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                tv_resend_otp_waiting.setText("Resend OTP in "+seconds+" seconds.");
            }
            @Override
            public void onFinish() {
                tv_resend_otp_waiting.setVisibility(View.GONE);
                tv_resend_otp.setVisibility(View.VISIBLE);
            }
        };

        view.findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country is checked after the number, so an empty number is reported first
                // even when no country is available.
                String contact=tf_contact.getText();
                if(contact.isEmpty()){
                    AppController.Toast(getActivity(),"Please enter contact number");
                }else if(selectedModal==null){
                    AppController.Toast(getActivity(),"Country not available");
                }else {
                    sendOTP(contact);
                }
            }
        });

        view.findViewById(R.id.btn_verify_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp=tf_otp.getText();
                if(otp.isEmpty()){
                    AppController.Toast(getActivity(),"Please enter OTP");
                }else {
                    changeContact(otp);
                }
            }
        });

        tv_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the number field is checked here; reSendOTP relies on selectedModal already
                // being non-null.
                if(tf_contact.getText().isEmpty()){
                    AppController.Toast(getActivity(),"Please enter contact number");
                }else {
                    reSendOTP();
                }
            }
        });

        return view;
    }

    /**
     * Hides the resend link while the countdown runs, so the link cannot start another resend
     * until onFinish shows it again.
     */
    private void sendOtpTimerStart(){
        tv_resend_otp_waiting.setVisibility(View.VISIBLE);
        tv_resend_otp.setVisibility(View.GONE);

        countDownTimer.start();
    }
    /**
     * Step 1 posts the chosen country id, the phone and the stored user id. Only a status equal to
     * RC200, ignoring case, moves on. Any other status shows the server message, and a malformed
     * reply shows the exception's text.
     */
    private void sendOTP(String contact){
        Map<String,String> params=new HashMap<>();
        params.put("action",Network.M_CHANGE_CONTACT_STEP_1);
        params.put("country_id",String.valueOf(selectedModal.getId()));
        params.put("phone",contact);
        params.put("user_id",new Auth(getActivity()).getId());
        Network network=new Network(getActivity());
        network.execute(params, new VResponse() {
            @Override
            public void onSuccess(String resp) {
                try{
                    JSONObject obj=new JSONObject(resp);
                    String status=obj.getString("status");
                    if(status.equalsIgnoreCase("RC200")){
                        JSONObject data_obj=obj.getJSONObject("data");
                        // Stored before switching sections, so the resend and verify requests that
                        // section 2 leads to carry this token.
                        token=data_obj.getString("token");

                        tv_message.setText(obj.getString("message"));
                        tv_message.setVisibility(View.VISIBLE);
                        ll_section_1.setVisibility(View.GONE);
                        ll_section_2.setVisibility(View.VISIBLE);
                        sendOtpTimerStart();
                    }else {
                        AppController.Toast(getActivity(),obj.getString("message"));
                    }
                }catch (Exception e){
                    AppController.Toast(getActivity(),e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String resp) {
                // The error text in resp is not passed to the toast.
                AppController.Toast(getActivity());
            }
        });
    }
    /**
     * Sends the current number and the held token without the user id. A successful reply replaces
     * the token and restarts the countdown but leaves the sections as they are.
     */
    private void reSendOTP(){
        Map<String,String> params=new HashMap<>();
        params.put("action",Network.M_RESEND_OTP);
        params.put("country_id",String.valueOf(selectedModal.getId()));
        params.put("phone",tf_contact.getText());
        params.put("token",token);

        Network network=new Network(getActivity());
        network.execute(params, new VResponse() {
            @Override
            public void onSuccess(String resp) {
                try{
                    JSONObject obj=new JSONObject(resp);
                    String status=obj.getString("status");
                    if(status.equalsIgnoreCase("RC200")){
                        JSONObject data_obj=obj.getJSONObject("data");
                        token=data_obj.getString("token");
                        tv_message.setText(obj.getString("message"));
                        tv_message.setVisibility(View.VISIBLE);
                        sendOtpTimerStart();
                    }else {
                        AppController.Toast(getActivity(),obj.getString("message"));
                    }
                }catch (Exception e){
                    AppController.Toast(getActivity(),e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String resp) {
                AppController.Toast(getActivity());
            }
        });
    }
    /**
     * Step 2 sends the token from step 1 or the latest resend, together with the entered code, the
     * number now in tf_contact and the user id.
     */
    private void changeContact(String otp){
        Map<String,String> params=new HashMap<>();
        params.put("action",Network.M_CHANGE_CONTACT_STEP_2);
        params.put("country_id",String.valueOf(selectedModal.getId()));
        params.put("phone",tf_contact.getText());
        params.put("token",token);
        params.put("otp",otp);
        params.put("user_id",new Auth(getActivity()).getId());

        Network network=new Network(getActivity());
        network.execute(params, new VResponse() {
            @Override
            public void onSuccess(String resp) {
                try{
                    JSONObject obj=new JSONObject(resp);
                    String status=obj.getString("status");
                    if(status.equalsIgnoreCase("RC200")){
                        // The stored contact number is updated only when the dialog button is
                        // pressed, not when the reply arrives.
                        RegisterBSFragment rbs=new RegisterBSFragment("Success!",obj.getString("message"),"Ok");
                        rbs.show(getChildFragmentManager(), rbs.getTag());
                        rbs.setOnButtonClick(new RegisterBSFragment.OnButtonClick() {
                            @Override
                            public void onButtonClick() {

                                Auth auth=new Auth(getActivity());
                                // Read from tf_contact before the field is cleared below;
                                // reversing that order would save an empty number.
                                auth.setContactNo(tf_contact.getText());

                                // Returns the screen to section 1 with empty fields. The token is
                                // kept until the next step 1 reply replaces it.
                                ll_section_1.setVisibility(View.VISIBLE);
                                ll_section_2.setVisibility(View.GONE);
                                tf_contact.setText("");
                                tf_otp.setText("");
                                tv_message.setText("");
                            }
                        });
                    }else {
                        AppController.Toast(getActivity(),obj.getString("message"));
                    }
                }catch (Exception e){
                    AppController.Toast(getActivity(),e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String resp) {
                AppController.Toast(getActivity());
            }
        });
    }

    /*----- Fragment Default Methods -----*/

    @Override
    public void onDestroyView() {
        // Stops the countdown so its callbacks no longer update the text views of the view being
        // torn down. A new timer is made when the view is recreated.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

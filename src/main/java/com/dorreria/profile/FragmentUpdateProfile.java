/*
 * Shows the signed-in user's profile and sends edits back. onCreateView binds the fields, wires
 * the update button and immediately calls getProfile, which fills the fields and the privacy
 * acceptance dates and IPs from the server reply. The update button validates the editable fields
 * and calls updateProfile, which posts them with the user id and contact number held by Auth.
 * Contact number and country are displayed but never read back, so this screen does not send them.
 */
package com.dorreria.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorreria.classes.Auth;
import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.views.RegisterBSFragment;
import com.dorreria.views.TextField;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentUpdateProfile extends Fragment {

    /**
     * tf_contact_no and tf_country are only filled from the profile reply; no handler reads them.
     */
    private TextField tf_first_name,tf_last_name,tf_username,tf_email,tf_contact_no,tf_address_1,tf_address_2,tf_city,tf_state,tf_zipcode,tf_country;
    /**
     * Read-only labels for the general and SMS privacy acceptance date and IP, filled only by
     * getProfile.
     */
    private TextView tv_ppa_date,tv_ppa_ip,tv_ppa_date_sms,tv_ppa_ip_sms;

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity mainActivity=(MainActivity) getActivity();
        mainActivity.setTitleString(R.string.profile_title);
    }

    public static FragmentUpdateProfile newInstance() {
        return new FragmentUpdateProfile();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_update_profile, container, false);

        tf_first_name=view.findViewById(R.id.tf_first_name);
        tf_last_name=view.findViewById(R.id.tf_last_name);
        tf_username=view.findViewById(R.id.tf_username);
        tf_email=view.findViewById(R.id.tf_email);
        tf_contact_no=view.findViewById(R.id.tf_contact_no);
        tf_address_1=view.findViewById(R.id.tf_address_1);
        tf_address_2=view.findViewById(R.id.tf_address_2);
        tf_city=view.findViewById(R.id.tf_city);
        tf_state=view.findViewById(R.id.tf_state);
        tf_zipcode=view.findViewById(R.id.tf_zipcode);
        tf_country=view.findViewById(R.id.tf_country);

        tv_ppa_date=view.findViewById(R.id.tv_ppa_date);
        tv_ppa_ip=view.findViewById(R.id.tv_ppa_ip);
        tv_ppa_date_sms=view.findViewById(R.id.tv_ppa_date_sms);
        tv_ppa_ip_sms=view.findViewById(R.id.tv_ppa_ip_sms);

        view.findViewById(R.id.btn_update_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact number and country are not collected here.
                String first_name=tf_first_name.getText();
                String last_name=tf_last_name.getText();
                String username=tf_username.getText();
                String email=tf_email.getText();
                String address_1=tf_address_1.getText();
                String address_2=tf_address_2.getText();
                String city=tf_city.getText();
                String state=tf_state.getText();
                String zipcode=tf_zipcode.getText();

                // The checks run in order and stop at the first empty field. address_2 has no
                // check, so it may be sent empty.
                String err_msg=null;

                if(first_name.isEmpty()){
                    err_msg="Please enter first name";
                }else if(last_name.isEmpty()){
                    err_msg="Please enter last name";
                }else if(username.isEmpty()){
                    err_msg="Please enter username";
                }else if(email.isEmpty()){
                    err_msg="Please enter email address";
                }else if(address_1.isEmpty()){
                    err_msg="Please enter street address";
                }else if(city.isEmpty()){
                    err_msg="Please enter city";
                }else if(state.isEmpty()){
                    err_msg="Please enter state";
                }else if(zipcode.isEmpty()){
                    err_msg="Please enter zipcode";
                }

                if(err_msg==null){
                    updateProfile(first_name,last_name,username,email,address_1,address_2,city,state,zipcode);
                }else {
                    AppController.Toast(getActivity(),err_msg);
                }
            }
        });

        // Called on each view creation, so coming back to this screen reloads the profile from the
        // server.
        getProfile();

        return view;
    }

    /**
     * Requests the profile with the user id and contact number stored in Auth. Only an exact RC200
     * status fills the fields; any other status toasts the server message.
     */
    private void getProfile(){
        Auth auth=new Auth(getActivity());

        Map<String,String> params=new HashMap<>();
        params.put("action",Network.M_GET_PROFILE);
        params.put("user_id",auth.getId());
        params.put("contact_no",auth.getContactNo());
        Network network=new Network(getActivity());
        network.execute(params, new VResponse() {
            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject object=new JSONObject(resp);
                    if(object.getString("status").equals("RC200")){
                        // getString throws if any key is missing, and reads a JSON null as the
                        // word "null", so the optional street_2 is read as empty when null. Fields
                        // set before a missing key keep their new values, and the rest keep the
                        // old ones. The exception message is then shown by the catch.
                        JSONObject data=object.getJSONObject("data");
                        tf_first_name.setText(data.getString("first_name"));
                        tf_last_name.setText(data.getString("last_name"));
                        tf_username.setText(data.getString("username"));
                        tf_email.setText(data.getString("email"));
                        tf_contact_no.setText(data.getString("phone"));
                        // The reply's street and zip keys fill the fields that updateProfile sends
                        // under address_1 and zipcode.
                        tf_address_1.setText(data.getString("street"));
                        tf_address_2.setText(data.isNull("street_2") ? "" : data.getString("street_2"));
                        tf_city.setText(data.getString("city"));
                        tf_state.setText(data.getString("state"));
                        tf_zipcode.setText(data.getString("zip"));
                        tf_country.setText(data.getString("country_name"));
                        tv_ppa_date.setText(data.getString("privacy_accepted_date"));
                        tv_ppa_ip.setText(data.getString("privacy_accepted_ip"));
                        tv_ppa_date_sms.setText(data.getString("sms_privacy_accepted_date"));
                        tv_ppa_ip_sms.setText(data.getString("sms_privacy_accepted_ip"));
                    }else {
                        AppController.Toast(getActivity(),object.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // A parse failure is logged and its message toasted.
                    AppController.Toast(getActivity(),e.getMessage());
                }
            }

            @Override
            public void onError(String resp) {
                AppController.Toast(getActivity(),resp);
            }
        });
    }
    /**
     * Sends the nine validated values under the request names, plus Auth's stored user id and
     * contact number; the number shown in tf_contact_no is not used. Success is matched ignoring
     * case, unlike getProfile.
     */
    private void updateProfile(String first_name,String last_name,String username,String email,String address_1,String address_2,String city,String state,String zipcode){
        Auth auth=new Auth(getActivity());

        Map<String,String> params=new HashMap<>();
        params.put("action",Network.M_UPDATE_PROFILE);
        params.put("user_id",auth.getId());
        params.put("contact_no",auth.getContactNo());
        params.put("first_name",first_name);
        params.put("last_name",last_name);
        params.put("username",username);
        params.put("email",email);
        params.put("address_1",address_1);
        params.put("address_2",address_2);
        params.put("city",city);
        params.put("state",state);
        params.put("zipcode",zipcode);
        Network network=new Network(getActivity());
        network.execute(params, new VResponse() {
            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject object=new JSONObject(resp);
                    if(object.getString("status").equalsIgnoreCase("RC200")){
                        // The dialog's button handler is empty and the profile is not reloaded, so
                        // the fields keep what the user typed.
                        RegisterBSFragment rbs=new RegisterBSFragment("Success!",object.getString("message"),"Ok");
                        rbs.show(getChildFragmentManager(), rbs.getTag());
                        rbs.setOnButtonClick(new RegisterBSFragment.OnButtonClick() {
                            @Override
                            public void onButtonClick() {

                            }
                        });
                    }else {
                        AppController.Toast(getActivity(),object.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    AppController.Toast(getActivity(),e.getMessage());
                }
            }

            @Override
            public void onError(String resp) {
                // Network errors show the text in resp.
                AppController.Toast(getActivity(),resp);
            }
        });
    }

    /*----- Fragment Default Methods -----*/

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

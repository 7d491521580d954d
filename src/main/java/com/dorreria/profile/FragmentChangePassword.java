/*
 * Lets the signed-in user change their password from three fields. The button handler checks the
 * fields in order and either toasts the first problem or passes the current and new password to
 * changePassword. changePassword adds the user id and contact number from Auth and sends them
 * through Network. On an RC200 reply the fields are cleared and a success dialog is shown;
 * otherwise the server message, the exception text or the error text is toasted.
 */
package com.dorreria.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class FragmentChangePassword extends Fragment {

    private TextField tf_current_password,tf_new_password,tf_conf_password;

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity mainActivity=(MainActivity) getActivity();
        mainActivity.setTitleString(R.string.nav_change_password);
    }

    public static FragmentChangePassword newInstance() {
        return new FragmentChangePassword();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_change_password, container, false);

        tf_current_password=view.findViewById(R.id.tf_current_password);
        tf_new_password=view.findViewById(R.id.tf_new_password);
        tf_conf_password=view.findViewById(R.id.tf_conf_password);

        view.findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cur_pass=tf_current_password.getText();
                String new_pass=tf_new_password.getText();
                String con_pass=tf_conf_password.getText();

                // Stays null only when every check passes. The else-if chain stops at the first
                // failure, so with all fields empty only the current-password message is shown.
                String err_msg=null;

                if(cur_pass.isEmpty()){
                    err_msg="Please enter current password";
                }else if(new_pass.isEmpty()){
                    err_msg="Please enter new password";
                }else if(con_pass.isEmpty()){
                    err_msg="Please enter confirm password";
                }else if(!new_pass.equals(con_pass)){
                    // The comparison is exact and case-sensitive, so "Abc" and "abc" are reported
                    // as not matching. The new password is not compared with the current one.
                    err_msg="New & Confirm password not match";
                }

                if(err_msg==null){
                    changePassword(cur_pass,new_pass);
                }else {
                    AppController.Toast(getActivity(),err_msg);
                }
            }
        });

        return view;
    }

    /**
     * The confirmation value is not sent; it is only used for the match check in the click
     * handler.
     */
    private void changePassword(String cur_pass,String new_pass){
        Auth auth=new Auth(getActivity());

        Map<String,String> params=new HashMap<>();
        params.put("action",Network.M_CHANGE_PASSWORD);
        params.put("user_id",auth.getId());
        params.put("contact_no",auth.getContactNo());
        params.put("current_password",cur_pass);
        params.put("new_password",new_pass);
        Network network=new Network(getActivity());
        network.execute(params, new VResponse() {
            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject object=new JSONObject(resp);
                    // Unlike the contact-number screen and the profile update, this status match
                    // is case-sensitive, so "rc200" is treated as a failure.
                    if(object.getString("status").equals("RC200")){
                        // The fields are cleared before the dialog is shown, so they are empty
                        // whether or not the dialog button is pressed.
                        tf_current_password.setText("");
                        tf_new_password.setText("");
                        tf_conf_password.setText("");

                        RegisterBSFragment rbs=new RegisterBSFragment("Success!",object.getString("message"),"Ok");

                        rbs.show(getChildFragmentManager(), rbs.getTag());
                        // The button handler is empty; the dialog only confirms the change.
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
                // Here the error text in resp is passed to the toast.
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

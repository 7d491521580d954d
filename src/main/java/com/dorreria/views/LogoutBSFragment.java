/*
 * Keeps the activity passed to the constructor and uses it, not getActivity(), for Auth, for the
 * login intent and for finish(). The no button only closes the sheet and changes nothing.
 */
package com.dorreria.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorreria.classes.Auth;
import com.dorreria.colorchart.ActivityLogin;
import com.dorreria.colorchart.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Asks to confirm the logout. Yes clears Auth, opens the login screen and finishes the activity;
 * no closes the sheet.
 */
public class LogoutBSFragment extends BottomSheetDialogFragment {

    /**
     * The activity that is finished on logout; it must be the screen the user should leave.
     */
    private Activity activity;

    public LogoutBSFragment(Activity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_logout, container, false);
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            new Auth(activity).logout();
            dismiss();
            // Calling finish() after startActivity() takes this screen out of the back stack, so
            // pressing back on the login screen cannot return to it.
            activity.startActivity(new Intent(activity, ActivityLogin.class));
            activity.finish();
        });
        view.findViewById(R.id.btn_no).setOnClickListener(v -> dismiss());
        return view;
    }
}

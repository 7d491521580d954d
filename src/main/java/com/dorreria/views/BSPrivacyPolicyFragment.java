/*
 * Fills a non-cancellable sheet from four protected hooks, title(), message(), action() and
 * clearFlag(), so a subclass changes only those and keeps the layout and the accept flow. The
 * accept button calls accept(), which posts action() with the stored user id through Network. On a
 * success status it calls clearFlag() and then dismiss(). Any other status, a JSON error or a
 * network error shows a toast and leaves the sheet open, so the user can tap accept again.
 */
package com.dorreria.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorreria.classes.Auth;
import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the user to accept the privacy policy. Accept sends ACCEPT-PRIVACY; on RC200 the flag in
 * Auth is cleared and the sheet closes. The sheet stays until the user accepts.
 */
public class BSPrivacyPolicyFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel turned off, back presses and taps outside do not close the sheet, so the
        // dismiss() in accept() is its only way out.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_privacy_policy, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title());
        ((TextView) view.findViewById(R.id.tv_message)).setText(message());
        // The hooks are read once, when the view is built, so a subclass's texts and action are
        // fixed for the life of the view.
        view.findViewById(R.id.btn_accept).setOnClickListener(v -> accept());
        return view;
    }

    protected int title() {
        return R.string.privacy_policy_title;
    }

    protected int message() {
        return R.string.privacy_policy_message;
    }

    protected String action() {
        return Network.M_UPDATE_PRIVACY;
    }

    protected void clearFlag(Auth auth) {
        auth.setShowPrivacy(0);
    }

    private void accept() {
        // The callback captures this Auth instance, so clearFlag() writes through the same object
        // that supplied the user id.
        Auth auth = new Auth(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", action());
        params.put("user_id", auth.getId());
        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The match ignores case, so "rc200" also counts as success. A reply with no
                    // "status" key, or a failing status with no "message" key, throws and ends in
                    // the catch below, which toasts the exception text instead.
                    if (obj.getString("status").equalsIgnoreCase("RC200")) {
                        // clearFlag() is a hook, so a subclass decides which flag is cleared. The
                        // sheet closes only after that flag is set to 0.
                        clearFlag(auth);
                        dismiss();
                    } else {
                        AppController.Toast(getActivity(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                // The error string is not passed on; the one-argument toast is used for every
                // network failure.
                AppController.Toast(getActivity());
            }
        });
    }
}

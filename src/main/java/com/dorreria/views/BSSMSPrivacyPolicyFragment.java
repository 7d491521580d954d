/*
 * Overrides only the four hooks, so it inherits the layout, the non-cancellable setting and the
 * handling of the reply. Accepting sends the SMS privacy action and clears the SMS flag instead of
 * the general one.
 */
package com.dorreria.views;

import com.dorreria.classes.Auth;
import com.dorreria.classes.Network;
import com.dorreria.colorchart.R;

/**
 * Asks the user to accept the SMS privacy policy: the privacy sheet with its own text, action and
 * flag.
 */
public class BSSMSPrivacyPolicyFragment extends BSPrivacyPolicyFragment {

    @Override
    protected int title() {
        return R.string.sms_privacy_policy_title;
    }

    @Override
    protected int message() {
        return R.string.sms_privacy_policy_message;
    }

    @Override
    protected String action() {
        return Network.M_UPDATE_PRIVACY_SMS;
    }

    @Override
    protected void clearFlag(Auth auth) {
        auth.setShowSMSPrivacy(0);
    }
}

package com.jalvizo.imoji.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.util.SharedPreferenceManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

class RateAppFragment$1 implements View.OnClickListener {
    final RateAppFragment fragment;

    RateAppFragment$1(RateAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Acts only while resumed, but the dialog is dismissed in either case.
        if (fragment.isResumed()) {
            String appPackageName = fragment.getActivity().getPackageName(); // getPackageName() from Context or Activity object
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // A market URI with the package name opens this app's store listing. If nothing
            // handles it, the exception is caught and a message is shown instead.
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            intent.setData(uri);
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Crouton.makeText(fragment.getActivity(), "Couldn't find google play app", Style.ALERT).show();
            }
            // Recorded as yes even when the store could not be opened.
            SharedPreferenceManager.putString2("RATE_APP_RESPONSE", "RESPONSE_YES");
            ImojiAnalytics.getInstance().trackEvent("rateYes", null);
        }
        // dismissAllowingStateLoss keeps a click that lands after state is saved from throwing.
        fragment.dismissAllowingStateLoss();
    }
}

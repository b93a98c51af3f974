package com.jalvizo.imoji.fragments;

import android.view.View;

import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.util.SharedPreferenceManager;

class RateAppFragment$2 implements View.OnClickListener {
    final RateAppFragment fragment;

    RateAppFragment$2(RateAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Stores the decline answer, then dismisses, allowing state loss so a late click does not
        // throw.
        SharedPreferenceManager.putString2("RATE_APP_RESPONSE", "RESPONSE_NO");
        ImojiAnalytics.getInstance().trackEvent("rateNo", null);
        fragment.dismissAllowingStateLoss();
    }
}

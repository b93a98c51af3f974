package com.jalvizo.imoji.fragments;

import android.view.View;

import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.util.SharedPreferenceManager;

class RateAppFragment$3 implements View.OnClickListener {
    final RateAppFragment fragment;

    RateAppFragment$3(RateAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SharedPreferenceManager.putString2("RATE_APP_RESPONSE", "RESPONSE_REMIND");
        // The remind time is stored in epoch milliseconds beside the response, for later prompts
        // to measure from.
        SharedPreferenceManager.putLong2("RATE_APP_REMIND_TIME", System.currentTimeMillis());
        ImojiAnalytics.getInstance().trackEvent("rateRemind", null);
        fragment.dismissAllowingStateLoss();
    }
}

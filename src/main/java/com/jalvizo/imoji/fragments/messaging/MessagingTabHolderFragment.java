/*
 * Inflates the messaging tab holder layout, binds its ViewPager through ButterKnife while the view
 * exists, and reports its simple class name as the log tag.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;

public class MessagingTabHolderFragment extends BaseFragment {
    public static final String TAG = MessagingTabHolderFragment.class.getSimpleName();
    private static final String LOG_TAG = MessagingTabHolderFragment.class.getSimpleName();

    // view pager injected from the "pager" layout id
    ViewPager viewPager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messaging_tab_holder, container, false);

        // Must come after inflation, because the injector looks up R.id.pager inside this view.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // Clears viewPager once the view is destroyed, so the fragment does not keep the old view.
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }
}

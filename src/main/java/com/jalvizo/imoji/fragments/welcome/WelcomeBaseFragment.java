package com.jalvizo.imoji.fragments.welcome;

import android.os.Bundle;
import android.view.View;

import com.jalvizo.imoji.fragments.BaseFragment;

/**
 * Base of the sign-up and log-in screens. Besides what BaseFragment gives, it runs setupViews once
 * the view exists and lets a screen tidy up before it navigates away.
 */
public abstract class WelcomeBaseFragment extends BaseFragment {

    /**
     * The welcome screens wire their views in setupViews, which runs here, once the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * Called before this screen is replaced or popped: the soft keyboard of its fields goes away.
     */
    protected void prepareForNavigation() {
        hideKeyboard();
    }
}

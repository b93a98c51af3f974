package com.jalvizo.imoji.fragments.welcome;

import com.jalvizo.imoji.fragments.BaseFragment;

/**
 * Base of the sign-up and log-in screens. Besides what BaseFragment gives, it lets a screen tidy up
 * before it navigates away.
 */
public abstract class WelcomeBaseFragment extends BaseFragment {

    /**
     * Called before this screen is replaced or popped: the soft keyboard of its fields goes away.
     */
    protected void prepareForNavigation() {
        hideKeyboard();
    }
}

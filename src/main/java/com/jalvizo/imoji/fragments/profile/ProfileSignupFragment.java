/*
 * Shows the email, Facebook, Google and login buttons and turns a tap on any of them into an
 * AuthActivity launch. The injector wires each button to onSignupButtonClick, which maps the view
 * id to an action string passed as an extra. The request goes through the parent fragment, so this
 * fragment must be hosted as a child fragment.
 */
package com.jalvizo.imoji.fragments.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalvizo.imoji.AuthActivity;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;

public class ProfileSignupFragment extends BaseFragment {

    public static final String TAG = ProfileSignupFragment.class.getSimpleName();
    private static final String LOG_TAG = ProfileSignupFragment.class.getSimpleName();
    View emailSignupButton;
    View facebookSignupButton;
    View googleSignupButton;
    View loginButton;

    public static ProfileSignupFragment newInstance() {
        ProfileSignupFragment fragment = new ProfileSignupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_signup, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Side padding is 14.6% of the shorter screen side, so 1080 gives 157 px; while
        // shorterSide is 0 or less, the layout keeps its own padding.
        if (Constants.shorterSide > 0) {
            int paddingX = (int) ((float) Constants.shorterSide * 0.146);
            getView().setPadding(paddingX, 0, paddingX, 0);
        }
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    public void onSignupButtonClick(View button) {
        String action = null;
        switch (button.getId()) {
            case R.id.ll_email_signup:
                action = "email";
                break;
            case R.id.ll_facebook_signup:
                action = "facebook";
                break;
            case R.id.ll_google_signup:
                action = "google";
                break;
            case R.id.bt_login:
                action = "login";
                break;
            // Any other id falls back to the email action.
            default:
                action = "email";
                break;
        }
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        intent.putExtra("ACTION_BUNDLE_ARG_KEY", action);
        // Request code 377 is what the parent's onActivityResult sees for this launch.
        getParentFragment().startActivityForResult(intent, 377);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}

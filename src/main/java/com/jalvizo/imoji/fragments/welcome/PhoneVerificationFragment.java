/*
 * Lets the user enter a verification code for the current user's phone and submit it from the
 * keyboard. The editor action starts the progress bar and sends the code with the stored phone
 * number through ImojiApi. The outcome comes back as an OnPhoneVerificationComplete event, which
 * stops the progress bar, copies the result onto the current user and saves it. A verified user
 * moves on to WelcomeVideoActivity, and the toolbar's back arrow pops this fragment off the back
 * stack.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.PhoneVerificationResponse;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.WelcomeVideoActivity;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class PhoneVerificationFragment extends WelcomeBaseFragment {
    static final String CLASS_NAME = PhoneVerificationFragment.class.getSimpleName ();

    public static final String TAG = PhoneVerificationFragment.class.getSimpleName ();

    SmoothProgressBar
            progressBar;

    CustomEditText
            verificationEditText;

    private Toolbar toolbar;

    public static PhoneVerificationFragment newInstance() {
        PhoneVerificationFragment fragment = new PhoneVerificationFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate ( R.layout.fragment_phone_verification, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    protected void setupViews() {
        // The views come from ButterKnife.inject in onCreateView, so this depends on running after
        // that.
        verificationEditText.setOnEditorActionListener( editorActionListener );

        toolbar = getToolbar ();
        ToolbarUtils.clearTags ( toolbar );
        ToolbarUtils.setCustomTitle ( getActivity () , toolbar , getString ( R.string.verify_account ) , Gravity.CENTER );
        ToolbarUtils.setBackNavigation ( toolbar );
        toolbar.setNavigationOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick( View view ) {
                // getFragmentManager needs the fragment to be attached, so a tap that arrives
                // after detach does nothing.
                if ( isAdded () ) {
                    hideKeyboard ();
                    getFragmentManager ().popBackStack ();
                }
            }
        } );
    }

    private TextView.OnEditorActionListener
            editorActionListener
            = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction( TextView textView, int actionId, KeyEvent keyEvent) {
            boolean
                    handled
                    = false;

            // IME_NULL covers the Enter key, so both the Done button and Enter submit.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL) {
                Log.d ( CLASS_NAME, "verifying phone" );


                String phoneVerification = verificationEditText.getText ().toString ();
                // Empty input sends no request and shows no progress bar.
                if ( phoneVerification != null && !phoneVerification.isEmpty () ) {
                    progressBar.setVisibility( View.VISIBLE );
                    progressBar.progressiveStart();
                    ImojiApi.verifyPhone ( Utils.getCurrentUser ().phone, phoneVerification );
                }
                // Done and Enter are consumed even for empty input, so the default editor action
                // never runs for them.
                handled = true;
            }

            return handled;

        }
    };

    @SuppressWarnings ( "unused"  )
    public void onEventMainThread (Events.OnPhoneVerificationComplete e ) {
        // The bar is stopped before the null check so it ends on failure as well as on success.
        progressBar.progressiveStop();
        PhoneVerificationResponse response = e.getResponse ();
        // A null response is treated as a network failure, and the user is left unchanged.
        if ( response == null ) {
            Toast.makeText ( getActivity (), "Network failure..", Toast.LENGTH_SHORT ).show ();
            return;
        }

        User
            user = Utils.getCurrentUser ();
        user.phoneVerificationStatus = response.verificationStatus;
        // The returned id replaces the user id only when it is present and non-empty.
        if ( response.convertedUserId != null && !response.convertedUserId.isEmpty () ) {
            user.userId = response.convertedUserId;
        }

        // The user is saved before the verified check, so an unverified status is stored too.
        user.save ();

        hideKeyboard();

        if ( user.isVerified () ) {
            // The current user is cleared and fetched again before leaving; finishing the activity
            // keeps back navigation from returning to this screen.
            Utils.clearCurrentUser ();
            Utils.getCurrentUser ();

            Intent intent = new Intent(getActivity(), WelcomeVideoActivity.class);
            startActivity(intent);
            getActivity().finish();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView ();
        ButterKnife.reset( this );
    }

    @Override
    protected String getLogTag() {
        return CLASS_NAME;
    }
}

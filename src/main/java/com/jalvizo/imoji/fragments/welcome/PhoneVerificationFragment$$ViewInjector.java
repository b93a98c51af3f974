/*
 * Binds the progress bar and the verification input of PhoneVerificationFragment from views looked
 * up by id in the given source, and reset clears both fields.
 */
package com.jalvizo.imoji.fragments.welcome;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class PhoneVerificationFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final PhoneVerificationFragment target, Object source) {
        // findRequiredView fails when no view has the id, and the quoted label names the field in
        // that failure.
        target.progressBar = ( SmoothProgressBar ) finder.findRequiredView ( source , R.id.pb_loading ,  "field 'mProgress'" );
        target.verificationEditText = ( CustomEditText ) finder.findRequiredView ( source , R.id.et_verification ,  "field 'mVerificationEt'" );
    }

    public static void reset (PhoneVerificationFragment target ) {
        target.progressBar = null;
        target.verificationEditText = null;
    }



}

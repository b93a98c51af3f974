/*
 * Shows a rating prompt that can't be cancelled and offers three buttons. Each stores its answer
 * under RATE_APP_RESPONSE in shared preferences, logs an analytics event and dismisses the dialog.
 * Yes also opens the store page for this app's package, and remind later also stores the current
 * time under RATE_APP_REMIND_TIME. The click handlers are static nested classes that hold the
 * fragment.
 */
package com.jalvizo.imoji.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomButton;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class RateAppFragment extends DialogFragment {

  public static final String TAG = RateAppFragment.class.getSimpleName();

  private static final String LOG_TAG = RateAppFragment.class.getSimpleName();

  CustomButton yesButton;
  CustomButton noButton;
  CustomButton remindButton;

  public static RateAppFragment newInstance() {
    RateAppFragment fragment = new RateAppFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_rate_app, container, false);
    ButterKnife.inject(this, rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    // Tracked only on a first show, not when the dialog is recreated from saved state.
    if (null == savedInstanceState) {
      ImojiAnalytics.getInstance().trackEvent("rateAppDialogShown", null);
    }
    // Each button gets its own drawable from a separate call.
    yesButton.setBackgroundDrawable(Utils.createBorderedButtonDrawable());
    noButton.setBackgroundDrawable(Utils.createBorderedButtonDrawable());
    remindButton.setBackgroundDrawable(Utils.createBorderedButtonDrawable());

    yesButton.setOnClickListener(new OpenStoreOnClick(this));

    noButton.setOnClickListener(new DeclineOnClick(this));

    remindButton.setOnClickListener(new RemindLaterOnClick(this));
  }

  @Override
  public void onResume() {
    super.onResume();
    // The window size is set here because the dialog's window exists only once it is shown.
    getDialog().getWindow().setLayout(
        Utils.getDimenPixelSize(R.dimen.share_dialog_width) + Utils.getDimenPixelSize(R.dimen.dim_30dp),
        Utils.getDimenPixelSize(R.dimen.dim_200dp));
    // Back and outside taps don't close it, so only one of the three buttons can.
    getDialog().setCancelable(false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.reset(this);
  }

  static class OpenStoreOnClick implements View.OnClickListener {
    final RateAppFragment fragment;

    OpenStoreOnClick(RateAppFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      // When the fragment is not resumed, nothing is opened or stored, but the dialog is still
      // dismissed.
      if (fragment.isResumed()) {
        String appPackageName = fragment.getActivity().getPackageName(); // getPackageName() from Context or Activity object
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        intent.setData(uri);
        try {
          fragment.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
          // With no app for the market URI the user sees an alert, and the yes answer is still
          // saved.
          Crouton.makeText(fragment.getActivity(), "Couldn't find google play app", Style.ALERT).show();
        }
        SharedPreferenceManager.putString("RATE_APP_RESPONSE", "RESPONSE_YES");
        ImojiAnalytics.getInstance().trackEvent("rateYes", null);
      }
      // Allowing state loss keeps dismissal from throwing when it comes after the activity saved
      // its state.
      fragment.dismissAllowingStateLoss();
    }
  }

  static class DeclineOnClick implements View.OnClickListener {
    final RateAppFragment fragment;

    DeclineOnClick(RateAppFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      SharedPreferenceManager.putString("RATE_APP_RESPONSE", "RESPONSE_NO");
      ImojiAnalytics.getInstance().trackEvent("rateNo", null);
      fragment.dismissAllowingStateLoss();
    }
  }

  static class RemindLaterOnClick implements View.OnClickListener {
    final RateAppFragment fragment;

    RemindLaterOnClick(RateAppFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      SharedPreferenceManager.putString("RATE_APP_RESPONSE", "RESPONSE_REMIND");
      // Stored as milliseconds since the epoch, next to the remind answer.
      SharedPreferenceManager.putLong("RATE_APP_REMIND_TIME", System.currentTimeMillis());
      ImojiAnalytics.getInstance().trackEvent("rateRemind", null);
      fragment.dismissAllowingStateLoss();
    }
  }

}

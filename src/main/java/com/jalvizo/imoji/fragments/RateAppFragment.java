package com.jalvizo.imoji.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomButton;

/**
 * Dialog offering to rate, decline or be reminded later. Each choice is stored under
 * RATE_APP_RESPONSE.
 */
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

    // Tracks the shown event only on first creation, not when the dialog is restored from saved
    // state.
    if (null == savedInstanceState) {
      ImojiAnalytics.getInstance().trackEvent("rateAppDialogShown", null);
    }
    // Each button gets a separate drawable from its own call, so button states are not shared.
    yesButton.setBackgroundDrawable(Utils.createBorderedButtonDrawable());
    noButton.setBackgroundDrawable(Utils.createBorderedButtonDrawable());
    remindButton.setBackgroundDrawable(Utils.createBorderedButtonDrawable());

    yesButton.setOnClickListener(new RateAppFragment$1(this));

    noButton.setOnClickListener(new RateAppFragment$2(this));

    remindButton.setOnClickListener(new RateAppFragment$3(this));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set in onResume, once the dialog window exists. Width is the share dialog width plus 30dp.
    getDialog().getWindow().setLayout(
        Utils.getDimenPixelSize(R.dimen.share_dialog_width) + Utils.getDimenPixelSize(R.dimen.dim_30dp),
        Utils.getDimenPixelSize(R.dimen.dim_200dp));
    // Back and outside taps cannot close the dialog, so it closes only through one of the buttons.
    getDialog().setCancelable(false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.reset(this);
  }

}

/*
 * Collects a phone number for signup: the country spinner fills a dialing code field, the user
 * types the national number, and a submit parses both with libphonenumber and sends the E.164 form
 * to the registration API. The result handlers either finish verification and start the welcome
 * video, or push the verification screen. The submitting flag blocks repeat submits between a
 * request and its result. The registered flag is kept in saved state, so it reopens the
 * verification screen if the fragment is recreated before that screen is shown.
 */
package com.jalvizo.imoji.fragments.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.countrypicker.Country;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.PhoneRegistrationResponse;
import com.jalvizo.imoji.util.AccountUtils;
import com.jalvizo.imoji.util.CountryPickerUtil;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.NavigateForwardButton;
import com.jalvizo.imoji.widget.WelcomeVideoActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;
import java.util.Locale;

/**
 * Handle phone signup
 */
public class SignupPhoneFragment extends WelcomeBaseFragment {
    private static final String LOG_TAG = SignupPhoneFragment.class.getSimpleName();


    public static final String TAG = SignupPhoneFragment.class.getSimpleName();
    private static final String PHONENUMBER_BUNDLE_ARG_KEY = "PHONENUMBER_BUNDLE_ARG_KEY";

    private static final String IS_REGISTERED_BUNDLE_ARG_KEY = "IS_REGISTERED_BUNDLE_ARG_KEY";
    CustomEditText countryCodeEt;
    CustomEditText phoneEt;
    Spinner countrySpinner;
    SmoothProgressBar progressBar;
    NavigateForwardButton nextButton;
    NavigateForwardButton continueButton;

    /** Spinner country event handler */
    AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Country country = (Country) parent.getItemAtPosition(position);

            // Maps the chosen country's region code to its dialing code, so region US gives 1 and
            // the field shows +1; a region the library doesn't know yields 0, shown as +0.
            int countryCode =  PhoneNumberUtil.getInstance().getCountryCodeForRegion(country.getCode());
            countryCodeEt.setText("+" + String.valueOf(countryCode));
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Last number parsed on submit; the success handler reformats it for the user record, so it is
     * kept across recreation via saved state.
     */
    private Phonenumber.PhoneNumber parsedNumber;
    private String countryIso;
    private CountryAdapter countryAdapter;
    private boolean registered;

    /** Keyboard's done button event handler */
    private TextView.OnEditorActionListener editorActionListener =  new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // The soft keyboard's Done arrives with a null event, while a hardware Enter arrives
            // as IME_NULL with a key event; acting only on ACTION_DOWN keeps the key's release
            // from submitting a second time, and returning true consumes the action.
            if ((i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_NULL)
                    && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                submitPhoneNumber();
                return true;
            }
            return false;
        }
    };


    private Toolbar toolbar;
    /**
     * True from a submit until its success or failure handler runs, or until parsing fails.
     */
    private boolean submitting;


    public static SignupPhoneFragment newInstance() {
        SignupPhoneFragment fragment = new SignupPhoneFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup_phone, container, false);
        // Fills the view fields through the view injector; they are null before this runs and
        // after onDestroyView resets them.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        // Setting up toolbar
        toolbar = getToolbar();

        // Setting up toolbar
        ToolbarUtils.clearTags(toolbar);
        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.verify_account), Gravity.CENTER);
        ToolbarUtils.setBackNavigation(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the fragment isn't attached does nothing, since there is no
                // fragment manager to pop.
                if (isAdded()) {
                    prepareForNavigation();
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Restores what onSaveInstanceState wrote; if a registration succeeded but its
        // verification screen wasn't shown yet, it is shown now.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PHONENUMBER_BUNDLE_ARG_KEY)) {
                parsedNumber = (Phonenumber.PhoneNumber) savedInstanceState.getSerializable(PHONENUMBER_BUNDLE_ARG_KEY);
            }

            registered = savedInstanceState.getBoolean(IS_REGISTERED_BUNDLE_ARG_KEY);

            if (registered) {
                showPhoneVerification();
            }

        }


        Locale locale = Locale.getDefault();
        // The device locale's two-letter country seeds the default region, so US gives dialing
        // code 1; the same countryIso is the default region when parsing on submit.
        countryIso = locale.getCountry();
        int countryCode =  PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIso);

        countryCodeEt.setText(String.valueOf(countryCode));
        phoneEt.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phoneEt.setOnEditorActionListener(editorActionListener);

        // Prefills the field with the SIM's line number when the system reports one and it parses
        // against the locale region. Only the national part is shown, since the dialing code has
        // its own field, and parse failures are just logged.
        TelephonyManager tMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null) {
            String mPhoneNumber = tMgr.getLine1Number();
            Phonenumber.PhoneNumber number = null;
            try {
                number = PhoneNumberUtil.getInstance().parse(mPhoneNumber, countryIso);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            if (mPhoneNumber != null && number != null) {

                phoneEt.setText(String.valueOf(number.getNationalNumber()));
                // Puts the cursor after the prefilled digits so typing continues at the end.
                phoneEt.setSelection(phoneEt.getText().length());

            }
        }

        // On recreation the fragment manager restores the picker itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            CountryPickerFragment countryPickerFragment = CountryPickerFragment.newInstance();

            getFragmentManager().beginTransaction()
                    .add(R.id.country_picker_container, countryPickerFragment)
                    .commit();
        }


        countryAdapter = new CountryAdapter(getActivity(), R.layout.row, CountryPickerUtil.getCountries(getActivity()));
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(countrySelectedListener);


        // Selects the spinner row whose country code equals the locale's; if none matches, the
        // spinner keeps its default row.
        for (int i = 0; i < countrySpinner.getCount(); i++) {
            Country country = (Country) countrySpinner.getItemAtPosition(i);
            if (country.getCode().equals(countryIso)) {
                countrySpinner.setSelection(i);
                break;
            }

        }



    }

    /**
     * Clears registered before navigating so a later save won't reopen this screen again. The
     * transaction is added to the back stack under TAG, so back returns here, with slide
     * animations both ways.
     */
    private void showPhoneVerification() {
        prepareForNavigation();
        registered = false;
        PhoneVerificationFragment fragment = PhoneVerificationFragment.newInstance();
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction()
                .addToBackStack(TAG)
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.container, fragment);
        commitTransaction(ft);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The number is stored only once a submit has parsed one; registered is always written.
        if (parsedNumber != null) outState.putSerializable(PHONENUMBER_BUNDLE_ARG_KEY, parsedNumber);
        outState.putBoolean(IS_REGISTERED_BUNDLE_ARG_KEY, registered);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(LOG_TAG, "destroyView called");

        // Nulls the view fields so this fragment doesn't hold the destroyed view hierarchy while
        // it sits on the back stack.
        ButterKnife.reset(this);

    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Renders the same row layout, a flag plus a name, for both the closed spinner and its
     * drop-down list.
     */
    private class CountryAdapter extends ArrayAdapter<Country> {
        private LayoutInflater inflater;

        public CountryAdapter(Context context, int textViewResourceId,
                              List<Country> objects) {
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getRowView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getRowView(position, convertView, parent);
        }

        private View getRowView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a new row gets a ViewHolder stored in its tag, and a reused row
            // brings its holder back, so view lookups run once per row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.country_row_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Country country = getItem(position);
            holder.country.setText(country.getName());
            int drawableId = CountryPickerUtil.getFlagResId(country);
            holder.flag.setImageResource(drawableId);

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView flag;
        TextView country;

        public ViewHolder(View parent) {
            ButterKnife.inject(this, parent);
        }
    }

    // Bound to the continue button by the view injector
    public void onContinueClick() {
        submitPhoneNumber();
    }

    /**
     * Parses the typed dialing code and national number as one string. With a leading plus, the
     * country code comes from the text; without one, countryIso is the default region. For
     * example, +1 and 2015550123 give the E.164 string +12015550123, which is sent to the API. The
     * progress bar stays visible and animated until a result arrives or parsing fails.
     */
    final void submitPhoneNumber() {
        // Ignores the call while a request is pending or the fragment is detached.
        if (submitting || !isAdded()) return;

        submitting = true;
        progressBar.setVisibility(View.VISIBLE);

        String phoneStr = phoneEt.getText().toString();
        String countryCodeStr = countryCodeEt.getText().toString();

        try {
            parsedNumber = PhoneNumberUtil.getInstance().parse(countryCodeStr + phoneStr, countryIso);

            String formatted = PhoneNumberUtil.getInstance().format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

            progressBar.progressiveStart();
            ImojiApi.registerPhone(formatted);

        } catch (NumberParseException e) {
            // Clears the guard so the user can correct the number and retry.
            submitting = false;
            e.printStackTrace();
            Crouton.makeText(getActivity(), "There was a problem with the phone number, please update and try again.", Style.ALERT).show();
            progressBar.progressiveStop();
        }
    }

    /**
     * Saves the parsed number in E.164 form on the current user, with the returned status and id.
     * A verified user gets the post-verification setup, an account sync, and a connect or
     * authenticate on the client from getLayerClient, and then the video activity replaces this
     * activity. Any other user gets the verification screen pushed.
     */
    public void onEventMainThread(Events.PhoneRegistration.OnSuccess event) {
        submitting = false;
        Log.d(LOG_TAG, "progress is " + progressBar);

        progressBar.progressiveStop();
        PhoneRegistrationResponse response = event.response;
        User user = Utils.getCurrentUser();
        user.phone = PhoneNumberUtil.getInstance().format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        user.phoneVerificationStatus = response.phoneStatus;
        user.phoneId = response.phoneId;
        user.save();
        // Saved in instance state until showPhoneVerification runs, so a recreated fragment reopens
        // the verification screen.
        registered = true;

        if (user.isVerified()) {
            Utils.onUserVerified();
            user = Utils.getCurrentUser(); // update user object

            // request an account sync
            AccountUtils.requestAccountSync(getActivity());

            // connect, or authenticate an existing connection
            if (Utils.getLayerClient().isConnected()) {
                Utils.getLayerClient().authenticate();
            } else {
                Utils.getLayerClient().connect();
            }

            // Go to video activity
            startActivity(new Intent(getActivity(), WelcomeVideoActivity.class));
            getActivity().finish();
        } else {
            showPhoneVerification();
        }
    }

    /**
     * A non-null error is treated as a network failure; without one, the number itself is reported
     * as the problem. In both cases the guard clears so the user can submit again.
     */
    public void onEventMainThread(Events.PhoneRegistration.OnFailure event) {
        submitting = false;
        progressBar.progressiveStop();

        if (event.error != null) {
            Crouton.makeText(getActivity(), "There was a network problem", Style.ALERT).show();
        } else {
            Crouton.makeText(getActivity(), "There was a problem processing the phone number you submitted", Style.ALERT).show();
        }
    }
}

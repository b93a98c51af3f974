/*
 * Common fragment base: each instance subscribes to the default EventBus in onCreate and
 * unsubscribes in onDestroy. The setupViews hook runs from onViewCreated and onFragmentReady runs
 * from onActivityCreated. Subclasses supply the log tag and may override isSticky and getPriority,
 * which are read once, at registration. The helpers check isResumed or isAdded first and back off
 * when the fragment is not in that state, by returning false or null or by logging a warning.
 */
package com.jalvizo.imoji.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalvizo.imoji.fbmessenger.prod.R;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public abstract class BaseFragment extends Fragment {
	public final Handler handler = new Handler();

    private long createTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();

        // Overrides of isSticky and getPriority run here, so they must not depend on fields a
        // subclass sets after super.onCreate. A sticky registration also delivers the last sticky
        // event of each subscribed type at once.
        if (isSticky()) {
            EventBus.getDefault().registerSticky(this, getPriority());
        } else {
            EventBus.getDefault().register(this, getPriority());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onFragmentReady();
    }

	public void onEvent(RetrofitError error) {
		Log.w(getLogTag(), "network error: " + error.getMessage());
	}

    protected void onFragmentReady() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * Wires the injected views; it runs once the view exists.
     */
    protected void setupViews() {
    }

	protected abstract String getLogTag();

    protected boolean isSticky() {
        return false;
    }
	
	/**
	 * A commit after state is saved would throw, so outside the resumed state the transaction is
	 * dropped and false is returned.
	 */
	public boolean commitTransaction(FragmentTransaction trans) {
		if (isResumed()) {
			trans.commit();
			return true;
		} else {
			Log.w(getLogTag(), "couldn't commit transaction!");
			return false;
		}
	}
	
	/**
	 * Checks this fragment's own view first, then the activity layout.
	 */
	public Toolbar getToolbar() {
		if (isAdded()) {
			View v = getView().findViewById(R.id.action_bar);
			if (v != null) {
				return (Toolbar) v;
			}
			
			v = getActivity().findViewById(R.id.action_bar);
			if (v != null) {
				return (Toolbar) v;
			}
		}
		
		return null;
	}
	
	public void hideKeyboard() {
		if (isAdded()) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = getActivity().getCurrentFocus();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} else {
			Log.w(getLogTag(), "can't hide keyboard");
		}
	}
	
	protected void showKeyboard() {
        Log.d("BaseFragment", "request show keyboard by " + getLogTag());
		if (isAdded()) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = getActivity().getCurrentFocus();
			if (v != null) {
				imm.showSoftInput(v, 0);

			}
		} else {
			Log.w(getLogTag(), "can't show keyboard");
		}
	}

    /**
     * Higher EventBus priorities receive an event before lower ones.
     */
    protected int getPriority() {
        return 0;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}

package com.jalvizo.imoji.fragments.imoji;

import android.view.View;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

class ImojiWebSearchFragment$4 implements Validator.ValidationListener {

    ImojiWebSearchFragment$4(ImojiWebSearchFragment imojiwebsearchfragment) {
        fragment = imojiwebsearchfragment;
    }

    @Override
    public void onValidationSucceeded() {
        // A submit while a search is pending is dropped. searching clears only when a response or
        // an error arrives.
        if (!fragment.searching)
            fragment.performSearch();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        Toast.makeText(fragment.getActivity(), "TODO: Validate Failure", 0).show();
    }

    final ImojiWebSearchFragment fragment;
}

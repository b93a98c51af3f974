package com.jalvizo.imoji.fragments.imoji;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Runs the validator when the keyboard action is submitted. The search itself starts in the
 * validation listener.
 */
class ImojiWebSearchFragment$1 implements TextView.OnEditorActionListener {

    ImojiWebSearchFragment$1(ImojiWebSearchFragment imojiwebsearchfragment) {
        fragment = imojiwebsearchfragment;
    }

    // validate and search on the search or unspecified IME action
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == 3 || actionId == 0) {
            fragment.validator.validate();
            // Returning true consumes the action.
            return true;
        } else {
            Log.d(ImojiWebSearchFragment.TAG, (new StringBuilder()).append("event: ").append(event != null ? String.valueOf(event.getKeyCode()) : "null").toString());
            return false;
        }
    }

    final ImojiWebSearchFragment fragment;
}

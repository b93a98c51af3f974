package com.jalvizo.imoji.fragments.imoji;

import android.view.KeyEvent;
import android.widget.TextView;

import com.jalvizo.imoji.fragments.messaging.KeyboardFragment;

class ImojiSearchFragment$3 implements TextView.OnEditorActionListener {
    final ImojiSearchFragment outerFragment;

    ImojiSearchFragment$3(final ImojiSearchFragment fragment) {
        this.outerFragment = fragment;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // 3 and 0 match EditorInfo.IME_ACTION_SEARCH and IME_ACTION_UNSPECIFIED, so hardware Enter
        // also triggers a search.
        if (actionId == 3 || actionId == 0) {
            outerFragment.inSearchMode = true;
            // A new search restarts paging at the first page.
            outerFragment.searchOffset = 0;
            outerFragment.loadNextPage();
            outerFragment.hideKeyboard();
            ((KeyboardFragment)outerFragment.getParentFragment()).focusMessageBox();
        }
        // Every editor action is consumed, including ones that start no search.
        return true;
    }
}

package com.jalvizo.imoji.fragments.imoji;

import android.view.View;

class ImojiWebSearchFragment$3 implements android.view.View.OnClickListener {

    ImojiWebSearchFragment$3(ImojiWebSearchFragment imojiwebsearchfragment) {
        fragment = imojiwebsearchfragment;
    }

    @Override
    public void onClick(View v) {
        // Only empties the box; shown results and any pending search stay as they are.
        fragment.searchEditText.setText("");
    }

    final ImojiWebSearchFragment fragment;
}

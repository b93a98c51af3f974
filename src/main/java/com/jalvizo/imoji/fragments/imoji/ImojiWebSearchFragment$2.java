package com.jalvizo.imoji.fragments.imoji;

import android.view.View;

class ImojiWebSearchFragment$2 implements android.view.View.OnClickListener {

    ImojiWebSearchFragment$2(ImojiWebSearchFragment imojiwebsearchfragment) {
        fragment = imojiwebsearchfragment;
    }

    @Override
    public void onClick(View v) {
        // 0 is Activity.RESULT_CANCELED, so the caller sees the screen closed without a picked
        // image.
        fragment.getActivity().setResult(0);
        fragment.getActivity().finish();
    }

    final ImojiWebSearchFragment fragment;
}

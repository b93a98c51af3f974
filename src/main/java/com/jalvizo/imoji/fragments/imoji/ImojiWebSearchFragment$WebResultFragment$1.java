package com.jalvizo.imoji.fragments.imoji;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Callback;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.keyboardsurfer.android.widget.crouton.Style.Builder;

class ImojiWebSearchFragment$WebResultFragment$1 implements Callback {

    ImojiWebSearchFragment$WebResultFragment$1(ImojiWebSearchFragment$WebResultFragment webresultfragment) {
        fragment = webresultfragment;
    }

    // image loaded
    @Override
    public void onSuccess() {
        // Posted even if the page is no longer added, so the search screen can still hide its bar.
        EventBus.getDefault().post(new ImojiWebSearchFragment$WebResultFragment$1$1(this));
        // isAdded guards every view and resource access, since the load can finish after the page
        // has left the pager.
        if(fragment.isAdded())
            fragment.progressBar.setVisibility(4);
    }

    // image failed to load
    @Override
    public void onError() {
        if(fragment.isAdded()) {
            Activity activity = fragment.getActivity();
            String s = fragment.getString(R.string.cant_load_image);
            Style style = (new Style.Builder(Style.ALERT)).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build();
            // Attached to the parent fragment's view, so the message shows over the search screen
            // rather than inside one page.
            Crouton.makeText(activity, s, style, (ViewGroup)fragment.getParentFragment().getView()).show();
            fragment.progressBar.setVisibility(4);
        }
    }

    final ImojiWebSearchFragment$WebResultFragment fragment;
}

/*
 * Generated view binding for the messaging manager fragment: it fills mComposerContainer from the
 * inflated layout and clears it again when the view is torn down.
 */
package com.jalvizo.imoji.fragments;

import android.widget.FrameLayout;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ImojiMessagingManagerFragment$$ViewInjector {
    public static void inject(Finder finder, final ImojiMessagingManagerFragment target, Object source) {
        // findRequiredView fails with an error naming this field if the layout has no
        // composer_container view.
        target.mComposerContainer = (FrameLayout) finder.findRequiredView(source, R.id.composer_container, "field 'mComposerContainer'");
    }

    public static void reset(ImojiMessagingManagerFragment target) {
        target.mComposerContainer = null;
    }
}

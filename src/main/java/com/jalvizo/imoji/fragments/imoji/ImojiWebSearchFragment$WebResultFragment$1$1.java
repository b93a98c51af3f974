package com.jalvizo.imoji.fragments.imoji;

import com.jalvizo.imoji.events.Events;

/**
 * Event posted on the bus when a page's image loads. The search fragment handles it by type alone.
 */
class ImojiWebSearchFragment$WebResultFragment$1$1 implements Events.WebSearch.OnImageLoaded {

    ImojiWebSearchFragment$WebResultFragment$1$1(ImojiWebSearchFragment$WebResultFragment$1 callback) {
        owner = callback;
    }

    final ImojiWebSearchFragment$WebResultFragment$1 owner;
}

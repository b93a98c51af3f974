/*
 * EventBus event posted when the creator activity's left action bar button is clicked.
 */
package com.jalvizo.imoji;

class LeftButtonClick {
    final ImojiCreatorActivity activity;

    LeftButtonClick(ImojiCreatorActivity activity) {
        this.activity = activity;
    }
}

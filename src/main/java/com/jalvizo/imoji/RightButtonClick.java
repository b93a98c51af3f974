/*
 * EventBus event posted when the creator activity's right action bar button is clicked.
 */
package com.jalvizo.imoji;

class RightButtonClick {
    final ImojiCreatorActivity activity;

    RightButtonClick(ImojiCreatorActivity activity) {
        this.activity = activity;
    }
}

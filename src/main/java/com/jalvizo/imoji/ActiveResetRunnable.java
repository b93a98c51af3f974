/*
 * Clears the application's activity-active flag when posted, a delayed step that
 * ImojiApplication.setActive schedules once an activity pauses.
 */
package com.jalvizo.imoji;

class ActiveResetRunnable implements Runnable {
    final ImojiApplication application;

    ActiveResetRunnable(ImojiApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        application.activityActive = false;
    }
}

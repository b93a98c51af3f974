package com.jalvizo.imoji.util;

import android.app.Activity;
import android.content.Intent;

public class SharingUtils {

    /**
     * Offers plain text to any app that takes ACTION_SEND text/plain. The title heads the chooser
     * and goes along as the subject, for apps such as email that use one.
     */
    public static void shareText(Activity activity, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}

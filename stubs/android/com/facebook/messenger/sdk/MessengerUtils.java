// Stand-in for the Messenger share SDK (not served): builds the share Intent for the Messenger app
// and starts it, or hands the content back to Messenger as the activity's result in the reply flow.
// No network.
package com.facebook.messenger.sdk;

import android.app.Activity;
import android.content.Intent;

public class MessengerUtils {

    /** Starts Messenger with the content; throws ActivityNotFoundException when it is not installed. */
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.orca");
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Reply flow: returns the content to Messenger, which opened this activity, and finishes it. */
    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent result = new Intent();
        result.setDataAndType(params.uri, params.mimeType);
        result.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}

package com.calroto.sdk.internal.messaging;

import android.net.Uri;

/**
 * A model object the change cache tracks (conversations and messages): identified by its URI, new
 * until it has a database row.
 */
public interface Changeable {

    Uri getId();

    boolean isNew();
}

package com.calroto.sdk.internal.utils;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * TimeLog holds queues of timestamped entries, grouped by tag.
 *
 * @exclude
 *
 */
public class TimeLog {
    /**
     * Map of tags to queues of entries.
     */
    private static final Map<String, Queue<Entry>> queuesByTag = new ConcurrentHashMap<String, Queue<Entry>>();

    /**
     *
     * Entry is an object which contains a tag, message and time.
     * Entries are stored in {@link TimeLog}.
     *
     * @exclude
     *
     */
    public static class Entry {
        String tag;
        String message;

        long time;

        @Override
        public String toString() {
            // The labels read mTag, mMessage and mTime, which differ from the field names. A tag
            // or message that was never set prints as null.
            return "Entry{" +
                    "mTag='" +
                    tag + '\'' +
                    ", mMessage='" +
                    message + '\'' +
                    ", mTime=" +
                    time +
                    '}';
        }
    }
}

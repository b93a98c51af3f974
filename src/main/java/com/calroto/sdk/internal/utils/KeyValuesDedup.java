package com.calroto.sdk.internal.utils;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class KeyValuesDedup<Tkey, Tvalue extends Comparable<Tvalue>> {
    private final long windowMillis;
    ConcurrentHashMap<Tkey, ConcurrentSkipListSet<TimedValue<Tvalue>>> buckets = new ConcurrentHashMap<Tkey, ConcurrentSkipListSet<TimedValue<Tvalue>>>();

    public KeyValuesDedup(long windowMillis) {
        // The dedup period is the given window length
        this.windowMillis = windowMillis;
    }

    /**
     * Returns true if the value was not seen under this key within the window. Entries of every
     * key are pruned first. An entry added at t=0 is removed at t=windowMillis, so the same value counts
     * as new again.
     */
    public final boolean addIfNew(Tkey key, Tvalue value) {
        Date now = new Date();

        for (Tkey bucketKey : buckets.keySet()) {
            Iterator<TimedValue<Tvalue>> items = buckets.get(bucketKey).iterator();
            while (items.hasNext()) {
                TimedValue<Tvalue> existing = items.next();
                if (!(now.getTime() - existing.timestamp.getTime() < windowMillis)) {
                    items.remove();
                }
            }
        }


        ConcurrentSkipListSet<TimedValue<Tvalue>> items = buckets.get(key);
        if (items == null) {
            ConcurrentSkipListSet<TimedValue<Tvalue>> put = new ConcurrentSkipListSet<TimedValue<Tvalue>>();
            // putIfAbsent makes concurrent first callers share one set.
            items = buckets.putIfAbsent(key, put);
            if (items == null) {
                items = put;
            }
        }

        TimedValue<Tvalue> candidate = new TimedValue<Tvalue>(value);
        // Matching is by value alone. A duplicate does not refresh the timestamp, so the window
        // runs from the first add.
        if (items.contains(candidate)) {
            return false;
        }

        return items.add(candidate);
    }
}

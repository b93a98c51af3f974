/*
 * Pairs a value with the time it was created. Ordering, equality and hashing use only the value,
 * so a sorted set holds one entry per value whatever its timestamp, while the timestamp serves
 * age-based pruning in KeyValuesDedup.
 */
package com.calroto.sdk.internal.utils;

import java.util.Date;

final class TimedValue<T extends Comparable<T>> implements Comparable {
    final Date timestamp;
    @SuppressWarnings("WeakerAccess")
    private final T value;

    @Override
    public final int compareTo(Object another) {
        TimedValue<T> e = (TimedValue<T>) another;
        return value.compareTo(e.value);
    }

    TimedValue(T value) {
        this.value = value;
        this.timestamp = new Date();
    }

    @Override
    public final boolean equals(Object another) {
        return another instanceof TimedValue ? value.equals(((TimedValue) another).value) : false;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }
}

package com.calroto.sdk.internal.persistence.sync;

import java.util.UUID;

/**
 * SQL text helpers.
 */
public class Util {
    /**
     * A UUID as an SQLite blob literal of its 16 bytes, X'...'.
     */
    public static String toSqlLiteral(UUID uuid) {
        return String.format("X'%016x%016x'", uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }
}

/*
 * Converts UUIDs to and from 16-byte arrays, writing the most significant 64 bits first in both
 * directions.
 */
package com.calroto.transport.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUIDs as the 16 big-endian bytes stored in BLOB columns.
 */
public class Identifiers {
    public static UUID fromBytes(byte[] bytes) {
        // Any other length, an empty array included, gives null rather than a partial id.
        if (bytes == null || bytes.length != 16) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    public static byte[] toBytes(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        // A null UUID maps to a null array.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }
}

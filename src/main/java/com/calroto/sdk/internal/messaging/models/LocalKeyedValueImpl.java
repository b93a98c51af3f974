/*
 * Names the object types and key types that local_keyed_values rows use, each constant with the
 * value stored in its column, and converts column values back with fromValue. SyncPersistence
 * stores conversation metadata as SYNCABLE_METADATA rows and a message's keyed values with their
 * own key type.
 */
package com.calroto.sdk.internal.messaging.models;

/**
 * A key/value attached to a local object (a message or conversation), one row of
 * local_keyed_values. TRANSIENT values travel with a message once and are not synced.
 */
public class LocalKeyedValueImpl extends KeyedValueImpl<LocalKeyedValueImpl.ObjectType, LocalKeyedValueImpl.KeyType> {

    public enum ObjectType {
        /**
         * The string in the value field, not the enum name, is what the object_type column holds,
         * so renaming a constant keeps stored rows readable.
         */
        MESSAGE("message"),
        CONVERSATION("conversation");

        private final String value;

        ObjectType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Compares with equals on the stored string, so a null argument matches no type and ends
         * in the exception, as does any unknown text.
         */
        public static ObjectType fromValue(String value) {
            for (ObjectType type : values()) {
                if (type.value.equals(value)) return type;
            }
            throw new IllegalArgumentException("Unknown object type: " + value);
        }
    }

    public enum KeyType {
        /**
         * These integers go into the key_type column; changing one would make existing rows map to
         * another type or to none.
         */
        SYNCABLE_METADATA(1),
        SYNCABLE_CONFIGURATION(2),
        TRANSIENT(3);

        private final int value;

        KeyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static KeyType fromValue(int value) {
            for (KeyType type : values()) {
                if (type.value == value) return type;
            }
            throw new IllegalArgumentException("Unknown key type: " + value);
        }
    }

    public LocalKeyedValueImpl() {
    }
}

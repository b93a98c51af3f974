package com.calroto.sdk.internal.utils;

import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class Metadata {

    /**
     * Sets {@code value} into {@code metadata} map at {@code path}.
     * Missing intermediate metadata levels are created. If {@code value} is null any existing
     * metadata value is removed.
     *
     * @throws IllegalArgumentException If {@code value} is of a type other than {@code null},
     *                                  {@link String}, or {@link Map}
     * @throws IllegalArgumentException If part of {@code path} traverses into a value that is not
     *                                  a metadata level
     * @throws IllegalArgumentException If {@code path} contains no keys
     */
    public static Object putAtPath(Map<String, Object> metadata, String path, Object value) {
        // The type is checked before any traversal, so a rejected value never leaves new empty
        // levels behind.
        if (value != null && !(value instanceof String) && !(value instanceof Map)) {
            throw new IllegalArgumentException("Cannot set value for type: " + value);
        }
        Map<String, Object> currentLevel = metadata;

        // The path is split on literal dots: "one.two.three" gives keys one, two, three, with
        // lastKeyIndex 2. A path of only dots, such as ".", gives no keys.
        String[] keys = path.split("\\.");
        int lastKeyIndex = keys.length - 1;
        for (int i = 0; i <= lastKeyIndex; i++) {
            String key = keys[i];

            if (i == lastKeyIndex) {
                // If value is null, remove metadata field
                // Otherwise set metadata field
                return value == null ? currentLevel.remove(key) : currentLevel.put(key, value);
            }

            Object nextLevel = currentLevel.get(key);
            // Missing levels are created even when the value is null, so removing "a.b" from an
            // empty map still leaves an empty level "a".
            if (nextLevel == null) {
                // Create a new level
                nextLevel = new ConcurrentHashMap<String, Object>();
                currentLevel.put(key, nextLevel);
            }

            if (nextLevel instanceof Map) {
                currentLevel = (Map<String, Object>) currentLevel.get(key);
                continue;
            }

            throw new IllegalArgumentException("Cannot traverse into metadata level: " +
                    nextLevel);
        }

        // Reached only when the split produced no keys.
        throw new IllegalArgumentException("Could not set metadata value");
    }

    /**
     * Produces a Map of dot-delimited paths representing all values within {@code metadata}.
     * Example: {@code {one: {two: {three: "four"}}} = {"one.two.three" = "four"}}
     */
    public static Map<String, String> flatten(Map<String, Object> metadata) {
        Map<String, String> flattened = new HashMap<String, String>();
        flattenInto(flattened, null, metadata);
        return flattened;
    }

    private static void flattenInto(Map<String, String> flattened, String parentPath, Map<String, Object> metadataSegment) {
        for (String subpath : metadataSegment.keySet()) {
            // Top-level keys carry no prefix. A key that itself contains a dot cannot be told
            // apart from a nested path.
            String path = parentPath == null ? subpath : parentPath + "." + subpath;

            Object pathValue = metadataSegment.get(subpath);
            // Null values are kept as entries with a null value. An empty nested map adds no entry
            // at all.
            if (pathValue == null) {
                flattened.put(path, null);
                continue;
            }

            if (pathValue instanceof String) {
                flattened.put(path, (String) pathValue);
                continue;
            }

            if (pathValue instanceof Map) {
                flattenInto(flattened, path, (Map<String, Object>) pathValue);
                continue;
            }

            throw new IllegalArgumentException("Unknown value type: " + pathValue);
        }
    }

    /**
     * Produces multi-level Map of metadata values from dot-delimited {@code paths}.
     */
    public static Map<String, Object> expand(Map<String, String> paths) {
        Map<String, Object> metadata = new ConcurrentHashMap<String, Object>();
        // Paths are applied in hash order. If one path is a prefix of another ("a" and "a.b"), the
        // result depends on that order, or an exception is thrown.
        for (String path : paths.keySet()) {
            putAtPath(metadata, path, (Object) paths.get(path));
        }
        return metadata;
    }

    /**
     * Diff two levels of metadata fields by recursively flattening the levels into simple keys and
     * values, then comparing the flattened values.
     *
     * @param oldMetadata Old metadata levels
     * @param newMetadata New metadata levels
     * @return Diff
     */
    public static Diff diff(Map<String, Object> oldMetadata, Map<String, Object> newMetadata) {
        Diff diff = new Diff();

        Map<String, String> oldFlattened = Metadata.flatten(oldMetadata);
        Map<String, String> newFlattened = Metadata.flatten(newMetadata);

        for (String key : newFlattened.keySet()) {
            Object newValue = newFlattened.get(key);
            // ABSENT tells a key missing from the old map apart from a key whose old value is
            // null.
            Object oldValue = oldFlattened.containsKey(key) ? oldFlattened.get(key) : DiffEntry.ABSENT;
            if (oldValue == null) throw new IllegalArgumentException("Old metadata has null value");

            DiffEntry entry = new DiffEntry(oldValue, newValue);
            if (oldValue == DiffEntry.ABSENT) {
                // added value
                if (newValue != null) diff.added.put(key, entry);
                continue;
            }

            if (newValue == null) {
                // removed value
                diff.removed.put(key, entry);
                continue;
            }

            // Values here are Strings or ABSENT, so equals compares text.
            if (oldValue.equals(newValue)) {
                // unchanged value
                diff.unchanged.put(key, entry);
                continue;
            }

            // changed value
            diff.changed.put(key, entry);
        }

        for (String oldKey : oldFlattened.keySet()) {
            if (newFlattened.containsKey(oldKey)) continue;

            Object oldValue = oldFlattened.get(oldKey);
            // Old null values that are missing from the new map are skipped instead of rejected as
            // they are above.
            if (oldValue == null) continue;

            // newValue ABSENT marks a key that is missing from newMetadata, unlike an explicit
            // null. merge relies on this to keep such fields.
            DiffEntry removedDiff = new DiffEntry(oldValue, DiffEntry.ABSENT);
            diff.removed.put(oldKey, removedDiff);
        }

        return diff;
    }

    /**
     * Performs {@link #diff(Map, Map)} and applies the diff to {@code oldData}: fields set to null
     * in {@code newData} are removed, new and changed fields are set. Fields missing from
     * {@code newData} are kept.
     *
     * @param oldData Old data levels
     * @param newData New data levels
     * @return Diff between {@code oldData} and {@code newData}
     */
    public static Diff merge(Map<String, Object> oldData, Map<String, Object> newData) {
        Diff diff = Metadata.diff(oldData, newData);

        // Remove fields whose new value is null (fields absent from newData are kept)
        for (Entry<String, DiffEntry> removed : diff.removed.entrySet()) {
            // The key is missing from newData rather than set to null, so the old field is kept.
            if (removed.getValue().newValue == DiffEntry.ABSENT) continue;
            Metadata.putAtPath(oldData, removed.getKey(), (Object) null);
        }

        // Add all new fields (old == absent)
        for (Entry<String, DiffEntry> added : diff.added.entrySet()) {
            // Values in added and changed are Strings from flattening, so putAtPath's type check
            // always passes.
            Metadata.putAtPath(oldData, added.getKey(), added.getValue().newValue);
        }

        // Replace all changed fields
        for (Entry<String, DiffEntry> changed : diff.changed.entrySet()) {
            Metadata.putAtPath(oldData, changed.getKey(), changed.getValue().newValue);
        }

        return diff;
    }

    /**
     * Compares {@code srcs} to {@code dests} and returns all keys in {@code srcs} that aren't in
     * {@code dests}.
     *
     * @param srcs Key-value pairs whose keys are checked
     * @param dests Key-value pairs to check against
     * @return {@code srcs} keys not found in {@code dests}
     */
    public static List<String> keysNotIn(Map<String, String> srcs, Map<String, String> dests) {
        List<String> notIns;
        // Every branch returns a new LinkedList, so callers may modify the result.
        if (srcs == null || srcs.isEmpty()) {
            notIns = new LinkedList<String>();
        } else if (dests == null || dests.isEmpty()) {
            notIns = new LinkedList<String>();
            notIns.addAll(srcs.keySet());
        } else {
            notIns = new LinkedList<String>();
            for (String src : srcs.keySet()) {
                // COMPLETE means only exact key matches count. A parent path such as "a" does not
                // cover "a.b".
                if (Metadata.containsPath(src, dests, Path.COMPLETE)) continue;
                notIns.add(src);
            }
        }
        return notIns;
    }

    private static boolean containsPath(String path, Map<String, String> metadata, Path pathType) {
        if (path == null || metadata == null || metadata.isEmpty()) return false;
        if (metadata.containsKey(path)) return true;
        if (pathType == Path.PARTIAL) {
            // Does any metadata field exist at the given path?
            String pathWithSep = path + ".";
            Iterator<String> keys = metadata.keySet().iterator();
            while (keys.hasNext()) {
                if (keys.next().startsWith(pathWithSep)) return true;
            }
        }
        return false;
    }

    /**
     * Collects the key-value pairs of {@code remoteValues} into a Map.
     */
    public static Map<String, String> fromRemoteValues(Iterable<RemoteKeyedValueImpl> remoteValues) {
        Map<String, String> metadata = new HashMap<String, String>();
        if (remoteValues == null) return metadata;

        for (RemoteKeyedValueImpl keyedValue : remoteValues) {
            // If a key repeats, the last value wins.
            metadata.put(keyedValue.getKey(), keyedValue.getValue());
        }
        return metadata;
    }

    public static class Diff {
        final Map<String, DiffEntry> unchanged = new HashMap<String, DiffEntry>();
        final Map<String, DiffEntry> changed = new HashMap<String, DiffEntry>();
        final Map<String, DiffEntry> added = new HashMap<String, DiffEntry>();
        final Map<String, DiffEntry> removed = new HashMap<String, DiffEntry>();

        public final boolean hasChanges() {
            // unchanged entries are collected but do not count as changes.
            return !added.isEmpty() || !changed.isEmpty() || !removed.isEmpty();
        }
    }

    /**
     * @exclude
     */
    public static class DiffEntry {
        /**
         * Compared by identity. It equals no value except itself.
         */
        public static final Object ABSENT = new Object();

        final Object oldValue;
        final Object newValue;

        /**
         * String value, {@link #ABSENT}, or {@code null}
         */
        public DiffEntry(Object oldValue, Object newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DiffEntry diffEntry = (DiffEntry) o;

            if (newValue != null ? !newValue.equals(diffEntry.newValue) : diffEntry.newValue != null)
                return false;
            return !(oldValue != null ? !oldValue.equals(diffEntry.oldValue) : diffEntry.oldValue != null);

        }

        @Override
        public int hashCode() {
            int result = oldValue != null ? oldValue.hashCode() : 0;
            result = 31 * result + (newValue != null ? newValue.hashCode() : 0);
            return result;
        }
    }

    public enum DiffType {
        DIFF,
        MERGE,
    }

    public enum Path {
        /**
         * Path must match exactly
         */
        COMPLETE,
        /**
         * Path must match exactly, or be a prefix of a longer path
         */
        PARTIAL,

    }
}

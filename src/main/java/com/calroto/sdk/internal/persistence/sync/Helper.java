package com.calroto.sdk.internal.persistence.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calroto.transport.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads that sit beside Load: an event's content parts, and the message an event created.
 */
public class Helper {
    /**
     * Fills the event's MIME types and bodies from event_content_parts, in stored order.
     */
    public static Event hydrateEvent(SQLiteDatabase db, Event event) {
        Cursor c = db.rawQuery("SELECT " + Table.EVENT_CONTENT_PARTS.columns
                + " FROM event_content_parts WHERE event_database_identifier = ?"
                + " ORDER BY event_content_part_id", new String[]{String.valueOf(event.getDatabaseId())});
        try {
            List<String> types = new ArrayList<String>();
            List<byte[]> bodies = new ArrayList<byte[]>();
            while (c.moveToNext()) {
                types.add(c.isNull(2) ? null : c.getString(2));
                bodies.add(c.isNull(3) ? null : c.getBlob(3));
            }
            event.mimeTypes = types;
            event.bodies = bodies;
        } finally {
            c.close();
        }
        return event;
    }

    public static Long getMessageDatabaseIdForEvent(SQLiteDatabase db, Long eventDatabaseId) {
        Cursor c = db.rawQuery("SELECT database_identifier FROM messages WHERE event_database_identifier = ?",
                new String[]{String.valueOf(eventDatabaseId)});
        try {
            return c.moveToFirst() ? Long.valueOf(c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * A message's URI with its stored index (null when it has none).
     */
    public static class MessageIndex {
        private final Uri uri;
        private final Integer index;

        public MessageIndex(Uri uri, Integer index) {
            this.uri = uri;
            this.index = index;
        }

        public Uri getUri() {
            return uri;
        }

        public Integer getIndex() {
            return index;
        }
    }
}

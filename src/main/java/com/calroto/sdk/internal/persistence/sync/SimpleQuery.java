/*
 * Query contract for executeSimpleQuery: open a cursor and map its rows while it is open.
 */
package com.calroto.sdk.internal.persistence.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

interface SimpleQuery<T> {
    Cursor openCursor(SQLiteDatabase db);

    T readModel(SQLiteDatabase db, Cursor c);
}

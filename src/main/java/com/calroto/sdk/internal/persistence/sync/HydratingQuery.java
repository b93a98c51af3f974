/*
 * Query contract for executeHydratedQuery: open a cursor, map its rows, then hydrate the mapped
 * models.
 */
package com.calroto.sdk.internal.persistence.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

interface HydratingQuery<T> {
    Cursor openCursor(SQLiteDatabase db);

    T readModels(Cursor c);

    T hydrate(SQLiteDatabase db, T model);
}

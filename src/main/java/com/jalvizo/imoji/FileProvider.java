/*
 * Wraps the support FileProvider's query so the returned cursor always has a _data column. It
 * copies every row as strings into a MatrixCursor, and that cursor's column list gains _data
 * whenever the provider's own result lacks it.
 */
package com.jalvizo.imoji;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

public class FileProvider extends android.support.v4.content.FileProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = super.query(uri, projection, selection, selectionArgs, sortOrder);

        String[] columnNames = result.getColumnNames();
        String[] dataNames = ensureDataColumn(columnNames);

        MatrixCursor matrixResult = new MatrixCursor(dataNames, result.getCount());
        // Rewinds to before the first row so the loop visits every row from the start.
        result.moveToPosition(-1);

        while (result.moveToNext()) {
            MatrixCursor.RowBuilder newRow = matrixResult.newRow();
            for (int i = 0; i < columnNames.length; i++) {
                // Only the original columns are filled, so an appended _data column stays null in
                // each row.
                newRow.add(result.getString(i));
            }
        }
        // The rows are copied; the provider's own cursor is done with.
        result.close();

        return matrixResult;
    }

    private String[] ensureDataColumn(String[] columnNames) {
        for (String columnName : columnNames) {
            if ("_data".equals(columnName)) {
                return columnNames;
            }
        }

        String[] extendedColumnNames = Arrays.copyOf(columnNames, columnNames.length + 1);
        extendedColumnNames[columnNames.length] = "_data";

        return extendedColumnNames;
    }
}

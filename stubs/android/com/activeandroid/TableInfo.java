// Stands in for ActiveAndroid (not served by any registry): one model class's table, read from its
// @Table/@Column annotations, and the row <-> field conversion. Values always travel as bound
// parameters.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    /** The row id column every table has. */
    public static final String ID = "Id";

    private static final Gson GSON = new Gson();

    private final Class<? extends Model> mType;
    private final String mName;
    private final Map<String, Field> mColumns = new LinkedHashMap<String, Field>();

    TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mColumns.put(column.name(), field);
                }
            }
        }
    }

    public String getName() {
        return mName;
    }

    void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            Column column = entry.getValue().getAnnotation(Column.class);
            sql.append(", ").append(entry.getKey()).append(' ').append(sqlType(entry.getValue().getType()));
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
        }
        db.execSQL(sql.append(')').toString());
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            if (entry.getValue().getAnnotation(Column.class).index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + mName + "_" + entry.getKey()
                        + " ON " + mName + " (" + entry.getKey() + ")");
            }
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Any other field type is stored as Gson JSON text here, while ActiveAndroid itself has no
        // JSON fallback and stores such types only through a registered TypeSerializer.
        return "TEXT"; // String, enums (by name), lists and maps (as Gson JSON)
    }

    /** The SQL value for a field value or a query argument: Long, Double, String or null. */
    static Object toSql(Object value) {
        if (value == null || value instanceof String) {
            return value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return GSON.toJson(value);
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                Object value = toSql(entry.getValue().get(model));
                if (value == null) {
                    values.putNull(entry.getKey());
                } else if (value instanceof Long) {
                    values.put(entry.getKey(), (Long) value);
                } else if (value instanceof Double) {
                    values.put(entry.getKey(), (Double) value);
                } else {
                    values.put(entry.getKey(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void load(Model model, Cursor cursor) throws IllegalAccessException {
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            int i = cursor.getColumnIndex(entry.getKey());
            if (i < 0) {
                continue;
            }
            Field field = entry.getValue();
            Class<?> type = field.getType();
            if (cursor.isNull(i)) {
                if (!type.isPrimitive()) {
                    field.set(model, null);
                }
                continue;
            }
            Object value;
            if (type == String.class) {
                value = cursor.getString(i);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(i);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(i);
            } else if (type == short.class || type == Short.class) {
                value = cursor.getShort(i);
            } else if (type == byte.class || type == Byte.class) {
                value = (byte) cursor.getInt(i);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(i);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(i);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getLong(i) != 0;
            } else if (type.isEnum()) {
                value = Enum.valueOf((Class) type, cursor.getString(i));
            } else if (Model.class.isAssignableFrom(type)) {
                value = Model.load((Class) type, cursor.getLong(i));
            } else {
                value = GSON.fromJson(cursor.getString(i), field.getGenericType());
            }
            field.set(model, value);
        }
    }

    /** Runs a SELECT on this table and returns its rows as models (one instance per row). */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> query(String sql, final Object[] args) {
        // Arguments are bound here through the cursor factory with their own SQL types (Long,
        // Double, String or null); ActiveAndroid's own queries pass them to rawQuery as a String
        // array.
        Cursor cursor = Cache.openDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        List<T> rows = new ArrayList<T>();
        try {
            int idIndex = cursor.getColumnIndexOrThrow(ID);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                Model model = Cache.getEntity(this, id);
                if (model == null) {
                    model = mType.getDeclaredConstructor().newInstance();
                    model.setId(id);
                }
                load(model, cursor);
                Cache.addEntity(this, model);
                rows.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Runs an UPDATE or DELETE given as written, with its arguments bound. */
    public void execute(String sql, Object[] args) {
        Object[] bound = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            bound[i] = toSql(args[i]);
        }
        Cache.openDatabase().execSQL(sql, bound);
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = toSql(args[i]);
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(i + 1, (Double) value);
            } else {
                program.bindString(i + 1, (String) value);
            }
        }
    }
}

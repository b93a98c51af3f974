// Stands in for ActiveAndroid (not served by any registry): holds the open database, each model
// class's table (created on first use) and one instance per stored row.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.LruCache;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Cache {
    private static final Map<Class<?>, TableInfo> sTables = new ConcurrentHashMap<Class<?>, TableInfo>();
    private static final Set<Class<?>> sCreated = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());
    private static volatile SQLiteOpenHelper sHelper;
    private static volatile LruCache<String, Model> sEntities;

    private Cache() {
    }

    static synchronized void initialize(Configuration configuration) {
        dispose();
        Context context = configuration.getContext();
        sEntities = new LruCache<String, Model>(configuration.getCacheSize());
        sHelper = new SQLiteOpenHelper(context, Configuration.DATABASE_NAME, null, Configuration.DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created the first time their model class is used (getTableInfo).
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized void dispose() {
        clear();
        sCreated.clear();
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sEntities = null;
    }

    public static SQLiteDatabase openDatabase() {
        SQLiteOpenHelper helper = sHelper;
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        }
        return helper.getWritableDatabase();
    }

    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).getName();
    }

    /**
     * Reads the class's columns once, and issues CREATE TABLE IF NOT EXISTS until it has run
     * outside a transaction (one that is rolled back takes the new table with it).
     */
    public static TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTables.put(type, info);
        }
        if (!sCreated.contains(type)) {
            SQLiteDatabase db = openDatabase();
            info.create(db);
            if (!db.inTransaction()) {
                sCreated.add(type);
            }
        }
        return info;
    }

    public static void clear() {
        LruCache<String, Model> entities = sEntities;
        if (entities != null) {
            entities.evictAll();
        }
    }

    static Model getEntity(TableInfo info, long id) {
        LruCache<String, Model> entities = sEntities;
        return entities == null ? null : entities.get(info.getName() + "@" + id);
    }

    static void addEntity(TableInfo info, Model model) {
        LruCache<String, Model> entities = sEntities;
        if (entities != null && model.getId() != null) {
            entities.put(info.getName() + "@" + model.getId(), model);
        }
    }
}

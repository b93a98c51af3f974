// Stands in for ActiveAndroid (not served by any registry): the settings ActiveAndroid.initialize
// opens the database with.
package com.activeandroid;

import android.content.Context;

public final class Configuration {
    public static final String DATABASE_NAME = "imoji.db";
    public static final int DATABASE_VERSION = 1;

    private final Context mContext;
    private final int mCacheSize;

    private Configuration(Context context, int cacheSize) {
        mContext = context;
        mCacheSize = cacheSize;
    }

    public Context getContext() {
        return mContext;
    }

    /** Number of model instances kept by (table, Id) so one row maps to one object. */
    public int getCacheSize() {
        return mCacheSize;
    }

    public static class Builder {
        private final Context mContext;
        private int mCacheSize = 1024;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCacheSize(int cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        public Configuration create() {
            return new Configuration(mContext, mCacheSize);
        }
    }
}

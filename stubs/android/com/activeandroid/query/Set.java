// Stands in for ActiveAndroid (not served by any registry): the SET/WHERE part of an Update.
// Clauses stay as the caller wrote them; arguments are bound to the ? marks, SET's first.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private final Object[] mSetArgs;
    private String mWhere;
    private Object[] mWhereArgs = new Object[0];

    Set(Class<? extends Model> type, String set, Object[] args) {
        mType = type;
        mSet = set;
        mSetArgs = args;
    }

    public Set where(String where, Object... args) {
        mWhere = where;
        mWhereArgs = args;
        return this;
    }

    public void execute() {
        TableInfo info = Cache.getTableInfo(mType);
        Object[] args = new Object[mSetArgs.length + mWhereArgs.length];
        System.arraycopy(mSetArgs, 0, args, 0, mSetArgs.length);
        System.arraycopy(mWhereArgs, 0, args, mSetArgs.length, mWhereArgs.length);
        info.execute("UPDATE " + info.getName() + " SET " + mSet + (mWhere != null ? " WHERE " + mWhere : ""), args);
    }
}

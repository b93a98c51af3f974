// Stands in for ActiveAndroid (not served by any registry): the FROM/WHERE/ORDER BY part of a
// Select or Delete. Clauses stay as the caller wrote them; arguments are bound to the ? marks.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.Collections;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mArgs = new Object[0];
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    private String toSql(TableInfo info, boolean single) {
        StringBuilder sql = new StringBuilder(mDelete ? "DELETE FROM " : "SELECT * FROM ").append(info.getName());
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (single) {
            sql.append(" LIMIT 1");
        }
        return sql.toString();
    }

    /** The matching rows; for a Delete, removes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        TableInfo info = Cache.getTableInfo(mType);
        if (mDelete) {
            info.execute(toSql(info, false), mArgs);
            return Collections.emptyList();
        }
        return info.query(toSql(info, false), mArgs);
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        TableInfo info = Cache.getTableInfo(mType);
        List<T> rows = info.query(toSql(info, true), mArgs);
        return rows.isEmpty() ? null : rows.get(0);
    }
}

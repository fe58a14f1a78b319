/*
 * Stand-in for LitePal's org.litepal.FluentQuery (LitePal is not served by any registry): a query being built
 * (columns, where with ? parameters, order, limit, offset) and run against a model class's table.
 */
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.TableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gathers columns, a where clause with ? arguments, order, limit and offset through chained
 * setters, then runs them as one SQLite query on the model class's table while holding the LitePal
 * class lock; find returns every mapped row, findFirst and findLast one row or null, and count a
 * count(1) filtered only by the where clause.
 */
public class FluentQuery {
    String[] columns;
    String[] conditions;
    String orderBy;
    String limit;
    String offset;

    public FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public FluentQuery offset(int value) {
        this.offset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, orderBy, limitClause());
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, orderBy, offset == null ? "1" : offset + ",1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The last row in the query's order (by id when no order is given). */
    public <T> T findLast(Class<T> modelClass) {
        if (orderBy == null) {
            List<T> list = query(modelClass, "id desc", offset == null ? "1" : offset + ",1");
            return list.isEmpty() ? null : list.get(0);
        }
        List<T> list = query(modelClass, orderBy, limitClause());
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        synchronized (LitePal.class) {
            TableMapper mapper = LitePal.tableOf(modelClass);
            try (Cursor c = LitePal.getDatabase().query(TableMapper.quote(mapper.table), new String[]{"count(1)"},
                    where(), whereArgs(), null, null, null)) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }
    }

    private String limitClause() {
        if (limit == null) {
            return offset == null ? null : offset + ",-1";
        }
        return offset == null ? limit : offset + "," + limit;
    }

    private String where() {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private String[] whereArgs() {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private <T> List<T> query(Class<T> modelClass, String order, String limitClause) {
        synchronized (LitePal.class) {
            TableMapper mapper = LitePal.tableOf(modelClass);
            String[] cols = null;
            if (columns != null && columns.length > 0) {
                cols = new String[columns.length + 1];
                for (int i = 0; i < columns.length; i++) {
                    String c = columns[i].trim();
                    cols[i] = c.matches("[A-Za-z_][A-Za-z0-9_]*") ? TableMapper.quote(c) : c;
                }
                cols[columns.length] = "id";
            }
            ArrayList<T> list = new ArrayList<>();
            try (Cursor c = LitePal.getDatabase().query(TableMapper.quote(mapper.table), cols, where(), whereArgs(),
                    null, null, order, limitClause)) {
                while (c.moveToNext()) {
                    list.add(mapper.fromCursor(c));
                }
            }
            return list;
        }
    }
}

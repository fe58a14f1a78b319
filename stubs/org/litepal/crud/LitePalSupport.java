/*
 * Stand-in for LitePal's org.litepal.crud.LitePalSupport (LitePal is not served by any registry): the base of the
 * model classes stored in the current database: save (insert, or update once saved), saveOrUpdate by
 * conditions, update by id and delete. Values go to SQL as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.util.Arrays;

public class LitePalSupport {
    /** the row id once saved, 0 before */
    transient long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public void clearSavedState() {
        baseObjId = 0;
    }

    /** Inserts the object, or updates its row when it is saved already. */
    public boolean save() {
        synchronized (LitePal.class) {
            try {
                saveThrows();
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    public void saveThrows() {
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            TableMapper mapper = LitePal.tableOf(getClass());
            ContentValues values = mapper.toValues(this);
            if (isSaved()) {
                int rows = db.update(TableMapper.quote(mapper.table), values, "id = ?", new String[]{String.valueOf(baseObjId)});
                if (rows > 0) {
                    return;
                }
            }
            long id = db.insertOrThrow(TableMapper.quote(mapper.table), null, values);
            mapper.assignId(this, id);
        }
    }

    /**
     * With no conditions: save(). Else the rows matching conditions[0] (its ? filled from the rest) take this
     * object's values; when none match, the object is inserted.
     */
    public boolean saveOrUpdate(String... conditions) {
        synchronized (LitePal.class) {
            if (conditions == null || conditions.length == 0) {
                return save();
            }
            SQLiteDatabase db = LitePal.getDatabase();
            TableMapper mapper = LitePal.tableOf(getClass());
            String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
            long firstId = 0;
            try (Cursor c = db.query(TableMapper.quote(mapper.table), new String[]{"id"}, conditions[0], args, null, null, "id")) {
                if (c.moveToFirst()) {
                    firstId = c.getLong(0);
                }
            }
            if (firstId == 0) {
                clearSavedState();
                return save();
            }
            db.update(TableMapper.quote(mapper.table), mapper.toValues(this), conditions[0], args);
            mapper.assignId(this, firstId);
            return true;
        }
    }

    /** Writes this object's values into the row with the given id; returns the rows changed. */
    public int update(long id) {
        synchronized (LitePal.class) {
            TableMapper mapper = LitePal.tableOf(getClass());
            return LitePal.getDatabase().update(TableMapper.quote(mapper.table), mapper.toValues(this), "id = ?",
                    new String[]{String.valueOf(id)});
        }
    }

    /** Deletes this object's row; returns the rows deleted (0 when it was never saved). */
    public int delete() {
        synchronized (LitePal.class) {
            if (!isSaved()) {
                return 0;
            }
            TableMapper mapper = LitePal.tableOf(getClass());
            int rows = LitePal.getDatabase().delete(TableMapper.quote(mapper.table), "id = ?", new String[]{String.valueOf(baseObjId)});
            clearSavedState();
            return rows;
        }
    }
}

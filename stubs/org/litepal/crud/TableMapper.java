/*
 * Part of the LitePal stand-in (LitePal is not served by any registry): maps a model class to its table by
 * reflection: the table is named after the class, each stored field (primitives, their boxes, String, Date,
 * byte[]; not static or transient) is a column, and "id" is the integer primary key (a model's own id field
 * mirrors it). Builds rows from objects and objects from cursor rows.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class TableMapper {
    private static final Map<Class<?>, TableMapper> MAPPERS = new HashMap<>();

    public final Class<?> type;
    public final String table;
    /** stored fields, the model's own id field excluded */
    public final List<Field> columns = new ArrayList<>();
    /** the model's own id field, or null */
    public final Field idField;

    private TableMapper(Class<?> type) {
        this.type = type;
        this.table = type.getSimpleName().toLowerCase(Locale.ROOT);
        Field id = null;
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields of another model class or of a collection type get no column here, and
                // field annotations are not read; in LitePal such fields become association keys
                // or separate tables, and @Column can mark a field ignored, unique, not null or
                // with a default.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id") && (f.getType() == long.class || f.getType() == int.class
                        || f.getType() == Long.class || f.getType() == Integer.class)) {
                    if (id == null) {
                        id = f;
                    }
                    continue;
                }
                if (!hasColumn(f.getName())) {
                    columns.add(f);
                }
            }
        }
        this.idField = id;
    }

    private boolean hasColumn(String name) {
        for (Field f : columns) {
            if (f.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized TableMapper of(Class<?> type) {
        TableMapper mapper = MAPPERS.get(type);
        if (mapper == null) {
            mapper = new TableMapper(type);
            MAPPERS.put(type, mapper);
        }
        return mapper;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class
                || t == Date.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        if (t == byte[].class) {
            return "blob";
        }
        return null;
    }

    /** Creates the table when it is missing and adds the columns it lacks. */
    public void ensureTable(SQLiteDatabase db) {
        // Columns are created with just a type, without the unique, not-null or default
        // constraints that LitePal takes from @Column.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(quote(table))
                .append(" (id integer primary key autoincrement");
        for (Field f : columns) {
            sql.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("pragma table_info(" + quote(table) + ")", null)) {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        }
        // Columns are only ever added, and the database version plays no part: a field removed
        // from the class keeps its column, whereas LitePal drops removed columns and unmapped
        // tables when the version in litepal.xml is raised.
        for (Field f : columns) {
            if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("alter table " + quote(table) + " add column " + quote(f.getName()) + ' ' + sqlType(f.getType()));
            }
        }
    }

    public static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /** The object's stored fields as column values (names quoted: a field may be called like an SQL word). */
    public ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        for (Field f : columns) {
            try {
                put(values, quote(f.getName()), f.get(model));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Integer) {
            values.put(key, (Integer) v);
        } else if (v instanceof Long) {
            values.put(key, (Long) v);
        } else if (v instanceof Short) {
            values.put(key, (Short) v);
        } else if (v instanceof Byte) {
            values.put(key, (Byte) v);
        } else if (v instanceof Boolean) {
            values.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof Float) {
            values.put(key, (Float) v);
        } else if (v instanceof Double) {
            values.put(key, (Double) v);
        } else if (v instanceof Date) {
            values.put(key, ((Date) v).getTime());
        } else if (v instanceof byte[]) {
            values.put(key, (byte[]) v);
        } else {
            values.put(key, v.toString());
        }
    }

    /** Sets the model's id (its own id field and its saved state). */
    public void assignId(LitePalSupport model, long id) {
        model.baseObjId = id;
        if (idField != null) {
            try {
                if (idField.getType() == int.class || idField.getType() == Integer.class) {
                    idField.set(model, (int) id);
                } else {
                    idField.set(model, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new object of the class holding the cursor's current row. */
    public <T> T fromCursor(Cursor cursor) {
        @SuppressWarnings("unchecked")
        T model = (T) newInstance(type, 0);
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            if (name.equalsIgnoreCase("id")) {
                if (model instanceof LitePalSupport) {
                    assignId((LitePalSupport) model, cursor.getLong(i));
                }
                continue;
            }
            for (Field f : columns) {
                if (f.getName().equalsIgnoreCase(name)) {
                    try {
                        f.set(model, read(cursor, i, f.getType()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    break;
                }
            }
        }
        return model;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        boolean isNull = c.isNull(i);
        if (t == int.class) return isNull ? 0 : c.getInt(i);
        if (t == long.class) return isNull ? 0L : c.getLong(i);
        if (t == short.class) return isNull ? (short) 0 : c.getShort(i);
        if (t == byte.class) return isNull ? (byte) 0 : (byte) c.getInt(i);
        if (t == boolean.class) return !isNull && c.getInt(i) != 0;
        if (t == float.class) return isNull ? 0f : c.getFloat(i);
        if (t == double.class) return isNull ? 0d : c.getDouble(i);
        if (t == char.class) {
            String s = isNull ? null : c.getString(i);
            return s == null || s.isEmpty() ? '\0' : s.charAt(0);
        }
        if (isNull) return null;
        if (t == Integer.class) return c.getInt(i);
        if (t == Long.class) return c.getLong(i);
        if (t == Short.class) return c.getShort(i);
        if (t == Byte.class) return (byte) c.getInt(i);
        if (t == Boolean.class) return c.getInt(i) != 0;
        if (t == Float.class) return c.getFloat(i);
        if (t == Double.class) return c.getDouble(i);
        if (t == Date.class) return new Date(c.getLong(i));
        if (t == byte[].class) return c.getBlob(i);
        if (t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? null : s.charAt(0);
        }
        return c.getString(i);
    }

    /**
     * An instance made through the constructor with the fewest parameters, each given a plain value
     * (0, false, "", or an instance of its own class made the same way).
     */
    static Object newInstance(Class<?> type, int depth) {
        Constructor<?>[] constructors = type.getDeclaredConstructors();
        Arrays.sort(constructors, Comparator.comparingInt(Constructor::getParameterCount));
        RuntimeException failure = null;
        for (Constructor<?> ctor : constructors) {
            try {
                ctor.setAccessible(true);
                Class<?>[] params = ctor.getParameterTypes();
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    args[i] = plainValue(params[i], depth);
                }
                return ctor.newInstance(args);
            } catch (Exception e) {
                failure = new IllegalStateException("cannot create " + type.getName(), e);
            }
        }
        throw failure != null ? failure : new IllegalStateException("no constructor in " + type.getName());
    }

    private static Object plainValue(Class<?> t, int depth) {
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == boolean.class) return false;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == char.class) return ' ';
        if (t == String.class) return "";
        if (t.isInterface() || t.isArray() || Modifier.isAbstract(t.getModifiers()) || depth > 3) return null;
        try {
            return newInstance(t, depth + 1);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

/*
 * Stand-in for LitePal's org.litepal.LitePal (LitePal is not served by any registry): an object store over
 * Android's SQLite. The default database comes from assets/litepal.xml (<litepal><dbname value=""/><version
 * value=""/><list><mapping class=""/></list></litepal>); use() switches to another (one per user), useDefault()
 * back. Opening a database creates the mapped tables and adds missing columns. Static queries, saveAll (one
 * transaction), saveAllAsync and deleteAll; values go to SQL as parameters.
 */
package org.litepal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.TableMapper;
import org.litepal.crud.async.SaveExecutor;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static LitePalDB defaultConfig;
    private static LitePalDB current;
    private static Helper helper;
    private static final Set<Class<?>> READY = new HashSet<>();
    private static Handler worker;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The description read from assets/litepal.xml (name "litepal", version 1 and no mapping when absent). */
    static synchronized LitePalDB defaultConfig() {
        if (defaultConfig == null) {
            defaultConfig = readConfig();
        }
        return defaultConfig;
    }

    private static LitePalDB readConfig() {
        String name = "litepal";
        int version = 1;
        List<String> classes = new ArrayList<>();
        try (InputStream in = requireContext().getAssets().open("litepal.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("dbname".equals(tag)) {
                    name = parser.getAttributeValue(null, "value");
                } else if ("version".equals(tag)) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(tag)) {
                    classes.add(parser.getAttributeValue(null, "class").trim());
                }
            }
        } catch (java.io.FileNotFoundException e) {
            // no litepal.xml: the defaults, tables made as classes are used
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        LitePalDB db = new LitePalDB(name, version);
        for (String c : classes) {
            db.addClassName(c);
        }
        return db;
    }

    private static Context requireContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        return context;
    }

    /** Switches to the given database (created with the same mapping when new). */
    public static synchronized void use(LitePalDB db) {
        close();
        current = db;
    }

    public static synchronized void useDefault() {
        close();
        current = null;
    }

    private static void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        READY.clear();
    }

    /** The current database, opened (and its tables made) on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            LitePalDB db = current != null ? current : defaultConfig();
            String name = db.getDbName().endsWith(".db") ? db.getDbName() : db.getDbName() + ".db";
            helper = new Helper(requireContext(), name, Math.max(1, db.getVersion()), db.getClassNames());
        }
        return helper.getWritableDatabase();
    }

    /** The mapper of a model class, its table made in the current database. */
    public static synchronized TableMapper tableOf(Class<?> modelClass) {
        SQLiteDatabase db = getDatabase();
        TableMapper mapper = TableMapper.of(modelClass);
        if (READY.add(modelClass)) {
            mapper.ensureTable(db);
        }
        return mapper;
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final List<String> classNames;

        Helper(Context context, String name, int version, List<String> classNames) {
            super(context, name, null, version);
            this.classNames = classNames;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            for (String name : classNames) {
                try {
                    Class<?> type = Class.forName(name);
                    TableMapper.of(type).ensureTable(db);
                    READY.add(type);
                } catch (ClassNotFoundException e) {
                    // a mapped class that is not in the build gets no table
                    android.util.Log.w("LitePal", "litepal.xml maps a missing class " + name);
                }
            }
        }
    }

    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        FluentQuery query = new FluentQuery();
        if (ids != null && ids.length > 0) {
            StringBuilder in = new StringBuilder("id in (");
            String[] conditions = new String[ids.length + 1];
            for (int i = 0; i < ids.length; i++) {
                in.append(i == 0 ? "?" : ",?");
                conditions[i + 1] = String.valueOf(ids[i]);
            }
            conditions[0] = in.append(')').toString();
            query.where(conditions);
        }
        return query.find(modelClass);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return new FluentQuery().where("id = ?", String.valueOf(id)).findFirst(modelClass);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().findFirst(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        return new FluentQuery().findLast(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    /** Deletes the rows matching conditions[0] (its ? filled from the rest), all rows without conditions. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        TableMapper mapper = tableOf(modelClass);
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        return getDatabase().delete(TableMapper.quote(mapper.table), where, args);
    }

    /** Saves every object in one transaction; nothing is kept when one fails (a later save inserts again). */
    public static synchronized <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.saveThrows();
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** saveAll on a worker thread; the executor tells the result on the main thread. */
    public static <T extends LitePalSupport> SaveExecutor saveAllAsync(Collection<T> collection) {
        final SaveExecutor executor = new SaveExecutor();
        final List<T> copy = new ArrayList<>(collection);
        synchronized (LitePal.class) {
            if (worker == null) {
                HandlerThread thread = new HandlerThread("LitePal");
                thread.start();
                worker = new Handler(thread.getLooper());
            }
        }
        worker.post(() -> executor.finish(saveAll(copy)));
        return executor;
    }
}

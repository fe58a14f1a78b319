/*
 * Stand-in for LitePal's org.litepal.LitePalDB (LitePal is not served by any registry): the description of one
 * database: its name, version and mapped model classes.
 */
package org.litepal;

import java.util.ArrayList;
import java.util.List;

public class LitePalDB {
    private final String dbName;
    private final int version;
    private final List<String> classNames = new ArrayList<>();

    public LitePalDB(String dbName, int version) {
        this.dbName = dbName;
        this.version = version;
    }

    /** A database called dbName with the version and mapping of assets/litepal.xml. */
    public static LitePalDB fromDefault(String dbName) {
        LitePalDB config = LitePal.defaultConfig();
        LitePalDB db = new LitePalDB(dbName, config.getVersion());
        db.classNames.addAll(config.getClassNames());
        return db;
    }

    public String getDbName() {
        return dbName;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getClassNames() {
        return classNames;
    }

    public void addClassName(String className) {
        if (!classNames.contains(className)) {
            classNames.add(className);
        }
    }
}

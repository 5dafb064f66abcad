/*
 * ORMLite helper for the FishHawk.sqlite database at schema version 1. Each class in classes gets
 * a table when the database is first created, plus a DAO with a 50-entry LRU object cache. Each
 * DAO is stored under the class's toString() key, and DatabaseManager looks DAOs up with that same
 * key.
 */
package com.fh.fishhawk.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fh.fishhawk.database.models.FHLogItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final static String DATABASE_NAME = "FishHawk.sqlite";
    private final static int DATABASE_VERSION = 1;

    /**
     * Adding an entity class here is enough for both table creation and DAO registration.
     */
    private Class[] classes = {FHLogItem.class};
    private HashMap<String, Dao> daoHashMap = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        daoHashMap = new HashMap<>();

        for (Class item : classes) {
            try {
                // A class whose DAO cannot be built is logged and left out of the map, so later
                // lookups for it return null.
                Dao dao = getDao(item);
                dao.setObjectCache(new LruObjectCache(50));

                daoHashMap.put(item.toString(), dao);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class item : classes) {
                // Runs once, when the database file is first created.
                TableUtils.createTable(connectionSource, item);
            }
        } catch (SQLException sqlException) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", sqlException);
            throw new RuntimeException(sqlException);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Statements added to this list run in order on every upgrade; with none, an upgrade
            // changes nothing.
            List<String> allSql = new ArrayList<>();

            for (String sql : allSql) {
                database.execSQL(sql);
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The key is Class.toString(), that is "class " followed by the full class name; any other
     * string returns null.
     */
    public Dao getDao(String className) {
        return this.daoHashMap.get(className);
    }
}

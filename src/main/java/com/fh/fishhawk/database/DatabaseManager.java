/*
 * Process-wide entry point for entity persistence over DatabaseHelper. getInstance creates the
 * single instance, and with it the helper, on the first call; later calls ignore their context.
 * Every operation looks up the entity class's DAO by its toString() key and forwards one ORMLite
 * call. Any SQLException is printed and swallowed, so a caller sees failure only as a null result
 * or an unchanged database.
 */
package com.fh.fishhawk.database;

import android.content.Context;

import com.fh.fishhawk.database.models.Entity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DatabaseManager {

    static private DatabaseManager instance;
    private DatabaseHelper mHelper;

    /**
     * synchronized so that concurrent first calls build only one helper.
     */
    static public synchronized DatabaseManager getInstance(Context context) {
        if (null == instance) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return mHelper;
    }

    /**
     * Returns null rather than an empty list when the query fails; theClass must be registered in
     * DatabaseHelper, or the DAO lookup gives null.
     */
    public List getAllEntities(Class theClass) {
        List entities = null;
        try {
            Dao fhLogItemDao = getHelper().getDao(theClass.toString());
            entities = fhLogItemDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    public List getAllEntitiesWithFilter(Class theClass, Map filterMap) {
        List entities = null;
        try {
            Dao fhLogItemDao = getHelper().getDao(theClass.toString());
            // queryForFieldValues matches rows where every column named in the map equals its
            // mapped value.
            entities = fhLogItemDao.queryForFieldValues(filterMap);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    public Object getEntityWithId(int id, Class theClass) {
        Object entity = null;
        try {
            Dao dao = getHelper().getDao(theClass.toString());
            // Returns null when no row has this id or the query fails.
            entity = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Returns the same object that was passed in, whether or not the insert succeeded.
     */
    public Object create(Entity entity) {
        try {
            Dao dao = getHelper().getDao(entity.getClass().toString());
            dao.create(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public void createIfNotExists(Entity entity) {
        try {
            Dao dao = getHelper().getDao(entity.getClass().toString());
            // Inserts only when no row with this entity's id exists.
            dao.createIfNotExists(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createOrUpdate(Entity entity) {
        try {
            Dao dao = getHelper().getDao(entity.getClass().toString());
            // Updates the row with the entity's id if it exists; otherwise inserts it.
            dao.createOrUpdate(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(Entity entity) {
        try {
            Dao dao = getHelper().getDao(entity.getClass().toString());
            dao.delete(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void refresh(Entity entity) {
        try {
            Dao dao = getHelper().getDao(entity.getClass().toString());
            // Reloads the entity's fields from its database row.
            dao.refresh(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(Entity entity) {
        try {
            Dao dao = getHelper().getDao(entity.getClass().toString());
            dao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

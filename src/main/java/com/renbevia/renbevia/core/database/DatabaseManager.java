/*
 * Keeps one SQLite open helper for the app database, which holds the User and Trip tables, and
 * hands out one cached async DAO per model class. init must run before getBaseDao, because each
 * DAO is obtained from the shared instance. When the database is first created, every class in
 * tableClasses gets a table. On upgrade, three columns are added to Trip. If that fails, the
 * surviving rows are read out, the tables are dropped and recreated, and the rows are written
 * back.
 */
package com.renbevia.renbevia.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.TraveLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseManager extends OrmLiteSqliteOpenHelper {

    private static DatabaseManager mInstance;
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "Renbevia.db";

    /**
     * The order here is the order tables are created, dropped, backed up and restored, so User
     * rows are restored before Trip rows.
     */
    private static final Class[] tableClasses = {
            User.class,
            Trip.class
    };

    /**
     * A cache keyed by model class, so repeated getBaseDao calls for the same class return the
     * same wrapper instead of asking the helper again.
     */
    private static final Map<Class, AsyncRuntimeExceptionDao> mDaos = new HashMap<>();

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void init() {
        mInstance = new DatabaseManager(TraveCation.getApplication());
    }

    public static <D extends AsyncRuntimeExceptionDao<T, ?>, T> D getBaseDao(Class<T> tClass) {
        return getBaseDao(tClass, null);
    }

    @SuppressWarnings("unchecked")
    public static <D extends AsyncRuntimeExceptionDao<T, ?>, T, K> D getBaseDao(Class<T> tClass,
                                                                                Class<K> ignore) {
        try {
            AsyncRuntimeExceptionDao result;

            // On a cache hit the stored wrapper is returned without touching mInstance. On a miss
            // the DAO is built from mInstance, which is null until init has run.
            if(mDaos.containsKey(tClass))
                return (D)mDaos.get(tClass);

            Dao dao = mInstance.getDao(tClass);
            result = new AsyncRuntimeExceptionDao<>(dao);

            mDaos.put(tClass, result);

            return (D)result;
        } catch(SQLException ex) {
            throw new RuntimeException("Could not create BaseDao for class " + tClass, ex);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        createDatabase(connectionSource);
    }

    private void createDatabase(ConnectionSource source) {
        // Both the Android SQLException and the java.sql one are rethrown unchecked, so a failed
        // create surfaces from onCreate as a RuntimeException.
        try {
            for (Class tableClass : tableClasses) {
                TableUtils.createTable(source, tableClass);
            }
        } catch (android.database.SQLException e) {
            throw new RuntimeException(e);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        TraveLog.i("[Database] onUpgrade, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Any old version up to 2 runs the same three ALTER statements. If one fails midway, the
        // earlier columns may already exist, which getFieldsToBackup copes with by reading the
        // live schema.
        if (oldVersion <= 2) {
            try {
                sqLiteDatabase.execSQL("ALTER TABLE `Trip` ADD COLUMN `selected_on` VARCHAR(255) DEFAULT (NULL)");
                sqLiteDatabase.execSQL("ALTER TABLE `Trip` ADD COLUMN `date_start` VARCHAR(255) DEFAULT (NULL)");
                sqLiteDatabase.execSQL("ALTER TABLE `Trip` ADD COLUMN `date_end` VARCHAR(255) DEFAULT (NULL)");
            } catch (Exception e) {
                /**
                 * If something goes wrong in this upgrade then the tables are rebuilt from scratch
                 * and their backed-up rows are restored.
                 */
                TraveLog.reportException(e);
                upgradeFailed(sqLiteDatabase, connectionSource);
            }
        }
    }

    private void upgradeFailed(SQLiteDatabase sqLiteDatabase, ConnectionSource source) {
        // Rows must be read before the drop, because dropping loses them, and the tables must be
        // recreated before restore so that create has somewhere to insert.
        List<List<DatabaseResource>> resources = backupImportantDatabaseTables(sqLiteDatabase);
        deleteDatabase(source);
        createDatabase(source);
        restoreImportantDatabaseTables(resources);
    }

    private void deleteDatabase(ConnectionSource source) {
        try {
            for (Class tableClass : tableClasses) {
                // The true argument makes the drop ignore errors such as a table that does not
                // exist.
                TableUtils.dropTable(source, tableClass, true);
            }
        } catch (Exception e) {
            TraveLog.reportException(e);
            throw new RuntimeException(e);
        }
    }

    private List<List<DatabaseResource>> backupImportantDatabaseTables(SQLiteDatabase sqLiteDatabase) {
        Class[] importantTables = tableClasses;

        try {
            List<List<DatabaseResource>> list = new ArrayList<>();

            for (Class importantTable : importantTables) {

                // A table with no rows, or whose DAO throws while counting, adds no entry to the
                // backup, so the result can be shorter than tableClasses.
                try {
                    long count = getBaseDao(importantTable).countOf();
                    if (count == 0) {
                        continue;
                    }
                } catch (RuntimeException e) {
                    continue;
                }

                List<String> fields = getFieldsToBackup(sqLiteDatabase, importantTable);

                list.add(getBaseDao(importantTable).queryBuilder()
                        .selectColumns(fields)
                        .query());
            }

            return list;
        } catch (SQLException e) {
            TraveLog.reportException(e);
            throw new RuntimeException(e);
        }
    }

    private List<String> getFieldsToBackup(SQLiteDatabase sqLiteDatabase, Class tableClass) {
        List<String> columnsToSelect = new ArrayList<>();
        // Derives each expected column name from the field's first DatabaseField annotation. An
        // explicit columnName wins; otherwise the lowercase field name is used, and a foreign
        // field without a name gets "_id" appended. For example, a foreign field owner maps to
        // owner_id.
        for (Field field : tableClass.getDeclaredFields()) {
            for (Annotation annotation : field.getDeclaredAnnotations()) {
                if (annotation.annotationType().equals(DatabaseField.class)) {
                    String columnName = ((DatabaseField) annotation).columnName();
                    String column = columnName;
                    if (TextUtils.isEmpty(columnName)) {
                        column = field.getName().toLowerCase();
                    }
                    if (((DatabaseField) annotation).foreign() && TextUtils.isEmpty(columnName)) {
                        column = column + "_id";
                    }
                    columnsToSelect.add(column);
                    break;
                }
            }
        }

        List<String> fieldsToBackup = new ArrayList<>();
        // The table name is the lowercase simple class name, so Trip is read as trip. In SQLite's
        // table_info output, column 1 is the column name.
        Cursor cursor = sqLiteDatabase.rawQuery("PRAGMA table_info(" + tableClass.getSimpleName().toLowerCase() + ")", null);
        if (cursor.moveToFirst()) {
            do {
                // Only columns that both the model declares and the table really has are kept,
                // compared case-insensitively. If date_start was never added, it is left out of
                // the select rather than failing the query.
                if (columnsToSelect.contains(cursor.getString(1).toLowerCase())) {
                    fieldsToBackup.add(cursor.getString(1));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return fieldsToBackup;
    }

    private void restoreImportantDatabaseTables(List<List<DatabaseResource>> resources) {
        // Rows are re-inserted through each resource's create, one at a time, in the order the
        // tables were backed up.
        for (List<DatabaseResource> backup : resources) {
            for (DatabaseResource resource : backup) {
                resource.create();
            }
        }
    }
}

// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the entry point.
// init(Context) loads the app's registrations (the class GeneratedDatabaseHolder in this package,
// which the app supplies) and opens each database, creating its tables.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class FlowManager {
    private static final String HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";
    private static Context context;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    public static synchronized void init(Context appContext) {
        if (holder != null) {
            for (DatabaseDefinition database : holder.getDatabases()) {
                database.close();
            }
        }
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        try {
            holder = (DatabaseHolder) Class.forName(HOLDER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The app's " + HOLDER + " could not be loaded", e);
        }
        for (DatabaseDefinition database : holder.getDatabases()) {
            database.getWritableDatabase();
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return context;
    }

    private static DatabaseHolder holder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return holder;
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition database = holder().getDatabase(databaseClass);
        // Here and in getDatabaseForTable, an unregistered class gives IllegalArgumentException in
        // this stub; DBFlow throws its own InvalidDBConfiguration in both cases.
        if (database == null) {
            throw new IllegalArgumentException("No database registered for " + databaseClass.getName());
        }
        return database;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition database = holder().getDatabaseForTable(table);
        if (database == null) {
            throw new IllegalArgumentException("No table registered for " + table.getName());
        }
        return database;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    @SuppressWarnings("rawtypes")
    public static ModelAdapter getInstanceAdapter(Class<?> table) {
        return getModelAdapter(table);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }
}

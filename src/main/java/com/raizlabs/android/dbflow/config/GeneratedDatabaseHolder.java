package com.raizlabs.android.dbflow.config;

import com.dordevia.socodevi.data.database.AppDatabase_Database;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * The app's registrations, loaded by FlowManager.init under this name (in place of the class the
 * DBFlow annotation processor would generate): the Date converter the adapters share, then
 * AppDatabase with its table adapters.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        typeConverters.put(Date.class, new DateConverter());
        new AppDatabase_Database(this);
    }
}

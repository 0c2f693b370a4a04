/*
 * Maps AuthenticationModelDb objects to rows of the `AuthenticationModelDb` SQLite table for
 * DBFlow, covering table creation, statement binding, cursor loading and existence checks. The
 * primary key is the integer `code` supplied by the model rather than assigned by SQLite, so
 * inserts bind all six columns. The permission list is stored as text through a
 * PermissionConverter owned by this adapter. The current group is stored only as its id, and on
 * read it becomes a bare GroupModel carrying that id, with no query. A null username is written as
 * an empty string, and a missing or NULL username or token reads back as an empty string.
 */
package com.dordevia.socodevi.data.database.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.List;

public final class AuthenticationModelDb_Table extends ModelAdapter<AuthenticationModelDb> {
    public static final Property<Integer> code = new Property(AuthenticationModelDb.class, "code");
    public static final Property<String> username = new Property(AuthenticationModelDb.class, "username");
    /**
     * Resolves the converter through the registered adapter instance, so property-based queries
     * encode permissions with this adapter's permissionConverter.
     */
    public static final TypeConvertedProperty<String, List<? extends Permission>> permissions = new TypeConvertedProperty(AuthenticationModelDb.class, "permissions", true, new TypeConvertedProperty.TypeConverterGetter() {
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            return ((AuthenticationModelDb_Table) FlowManager.getInstanceAdapter(modelClass)).permissionConverter;
        }
    });
    public static final Property<Boolean> isOfflineDataLoaded = new Property(AuthenticationModelDb.class, "isOfflineDataLoaded");
    public static final Property<Long> currentGroup_id = new Property(AuthenticationModelDb.class, "currentGroup_id");
    public static final Property<String> token = new Property(AuthenticationModelDb.class, "token");
    /**
     * The order here (code, username, permissions, flag, group id, token) matches the creation and
     * insert column order and the indices in getProperty.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{code, username, permissions, isOfflineDataLoaded, currentGroup_id, token};
    /**
     * Built directly by this adapter instead of being taken from a holder like other converters.
     */
    private final PermissionConverter permissionConverter = new PermissionConverter();

    public AuthenticationModelDb_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public Class<AuthenticationModelDb> getModelClass() {
        return AuthenticationModelDb.class;
    }

    public String getTableName() {
        return "`AuthenticationModelDb`";
    }

    public AuthenticationModelDb newInstance() {
        return new AuthenticationModelDb();
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, AuthenticationModelDb authenticationModelDb) {
        // The int code is widened to long to fill the WHERE `code`=? placeholder.
        databaseStatement.bindLong(1, (long) authenticationModelDb.getCode());
    }

    /**
     * Slots start+1 to start+6 follow the column list of getCompiledStatementQuery; with start 0,
     * code is slot 1 and token slot 6.
     */
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, AuthenticationModelDb authenticationModelDb, int start) {
        databaseStatement.bindLong(start + 1, (long) authenticationModelDb.getCode());
        if (authenticationModelDb.getUsername() != null) {
            databaseStatement.bindString(start + 2, authenticationModelDb.getUsername());
        } else {
            // A null username is stored as an empty string, never as NULL.
            databaseStatement.bindString(start + 2, "");
        }
        // Null permissions become SQL NULL; otherwise the list is serialized to text by the
        // converter.
        databaseStatement.bindStringOrNull(start + 3, authenticationModelDb.getPermissions() != null ? this.permissionConverter.getDBValue(authenticationModelDb.getPermissions()) : null);
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        databaseStatement.bindLong(start + 4, (long) (authenticationModelDb.isOfflineDataLoaded() ? 1 : 0));
        if (authenticationModelDb.getCurrentGroup() != null) {
            databaseStatement.bindLong(start + 5, authenticationModelDb.getCurrentGroup().getId());
        } else {
            databaseStatement.bindNull(start + 5);
        }
        // The token may be null and is then bound as NULL.
        databaseStatement.bindStringOrNull(start + 6, authenticationModelDb.getToken());
    }

    public String getCompiledStatementQuery() {
        return "INSERT INTO `AuthenticationModelDb`(`code`,`username`,`permissions`,`isOfflineDataLoaded`,`currentGroup_id`,`token`) VALUES (?,?,?,?,?,?)";
    }

    /**
     * Mirrors bindToInsertStatement for ContentValues with the same null handling: empty username,
     * NULL permissions, group id or token.
     */
    public final void bindToInsertValues(ContentValues values, AuthenticationModelDb authenticationModelDb) {
        values.put("`code`", Integer.valueOf(authenticationModelDb.getCode()));
        if (authenticationModelDb.getUsername() != null) {
            values.put("`username`", authenticationModelDb.getUsername());
        } else {
            values.put("`username`", "");
        }
        values.put("`permissions`", authenticationModelDb.getPermissions() != null ? this.permissionConverter.getDBValue(authenticationModelDb.getPermissions()) : null);
        values.put("`isOfflineDataLoaded`", Integer.valueOf(authenticationModelDb.isOfflineDataLoaded() ? 1 : 0));
        if (authenticationModelDb.getCurrentGroup() != null) {
            values.put("`currentGroup_id`", Long.valueOf(authenticationModelDb.getCurrentGroup().getId()));
        } else {
            values.putNull("`currentGroup_id`");
        }
        values.put("`token`", authenticationModelDb.getToken());
    }

    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, AuthenticationModelDb authenticationModelDb) {
        // Slots 1 to 6 fill the SET list and slot 7 the WHERE clause. Both use the current code,
        // so an update never moves the row to another key.
        databaseStatement.bindLong(1, (long) authenticationModelDb.getCode());
        if (authenticationModelDb.getUsername() != null) {
            databaseStatement.bindString(2, authenticationModelDb.getUsername());
        } else {
            databaseStatement.bindString(2, "");
        }
        databaseStatement.bindStringOrNull(3, authenticationModelDb.getPermissions() != null ? this.permissionConverter.getDBValue(authenticationModelDb.getPermissions()) : null);
        databaseStatement.bindLong(4, (long) (authenticationModelDb.isOfflineDataLoaded() ? 1 : 0));
        if (authenticationModelDb.getCurrentGroup() != null) {
            databaseStatement.bindLong(5, authenticationModelDb.getCurrentGroup().getId());
        } else {
            databaseStatement.bindNull(5);
        }
        databaseStatement.bindStringOrNull(6, authenticationModelDb.getToken());
        databaseStatement.bindLong(7, (long) authenticationModelDb.getCode());
    }

    public String getUpdateStatementQuery() {
        return "UPDATE `AuthenticationModelDb` SET `code`=?,`username`=?,`permissions`=?,`isOfflineDataLoaded`=?,`currentGroup_id`=?,`token`=? WHERE `code`=?";
    }

    public String getDeleteStatementQuery() {
        return "DELETE FROM `AuthenticationModelDb` WHERE `code`=?";
    }

    public String getCreationQuery() {
        // The table declares PRIMARY KEY(`code`) without AUTOINCREMENT. The group reference has no
        // cascade, so deleting a group leaves this row's id pointing at it.
        return "CREATE TABLE IF NOT EXISTS `AuthenticationModelDb`(`code` INTEGER, `username` TEXT, `permissions` TEXT, `isOfflineDataLoaded` INTEGER, `currentGroup_id` INTEGER, `token` TEXT, PRIMARY KEY(`code`), FOREIGN KEY(`currentGroup_id`) REFERENCES " + FlowManager.getTableName(GroupModel.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    public final void loadFromCursor(FlowCursor cursor, AuthenticationModelDb authenticationModelDb) {
        authenticationModelDb.setCode(cursor.getIntOrDefault("code"));
        // Missing or NULL username and token columns both read back as an empty string. So a token
        // inserted as NULL comes back as "" rather than null.
        authenticationModelDb.setUsername(cursor.getStringOrDefault("username", ""));
        authenticationModelDb.setToken(cursor.getStringOrDefault("token", ""));
        int index = cursor.getColumnIndex("permissions");
        // When permissions are missing or NULL, the model's existing list is left untouched.
        if (!(index == -1 || cursor.isNull(index))) {
            authenticationModelDb.setPermissions(this.permissionConverter.getModelValue(cursor.getString(index)));
        }
        index = cursor.getColumnIndex("isOfflineDataLoaded");
        // A missing or NULL flag reads as false.
        authenticationModelDb.setOfflineDataLoaded(index != -1 && !cursor.isNull(index) ? cursor.getBoolean(index) : false);
        index = cursor.getColumnIndex("currentGroup_id");
        if (index != -1 && !cursor.isNull(index)) {
            // Only the id is set on the new GroupModel; its other fields keep GroupModel's
            // defaults until loaded elsewhere.
            authenticationModelDb.setCurrentGroup(new GroupModel());
            authenticationModelDb.getCurrentGroup().setId(cursor.getLong(index));
            // Returning here skips the null assignment below, which only runs when the group
            // column is absent or NULL.
            return;
        }
        authenticationModelDb.setCurrentGroup(null);
    }

    public final boolean exists(AuthenticationModelDb authenticationModelDb, DatabaseWrapper databaseWrapper) {
        // Unlike autoincrement tables, there is no guard on the key value, so every code,
        // including 0, triggers a count query.
        return SQLite.selectCountOf(new IProperty[0]).from(AuthenticationModelDb.class).where(getPrimaryConditionClause(authenticationModelDb)).hasData(databaseWrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(AuthenticationModelDb authenticationModelDb) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(code.eq(Integer.valueOf(authenticationModelDb.getCode())));
        return clause;
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final Property getProperty(String columnName) {
        int i;
        // Quoting first lets plain and backquoted names both match; any name not listed gives -1
        // and ends in the exception below.
        String columnName2 = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName2) {
            case "`permissions`":
                i = 2;
                break;
            case "`code`":
                i = 0;
                break;
            case "`username`":
                i = 1;
                break;
            case "`isOfflineDataLoaded`":
                i = 3;
                break;
            case "`currentGroup_id`":
                i = 4;
                break;
            case "`token`":
                i = 5;
                break;
            default:
                i = -1;
                break;
        }
        switch (i) {
            case 0:
                return code;
            case 1:
                return username;
            case 2:
                return permissions;
            case 3:
                return isOfflineDataLoaded;
            case 4:
                return currentGroup_id;
            case 5:
                return token;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}

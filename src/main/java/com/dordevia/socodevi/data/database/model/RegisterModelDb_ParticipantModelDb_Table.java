/*
 * Persists RegisterModelDb–ParticipantModelDb link rows through the DBFlow ModelAdapter contract,
 * storing each side only as the id of the linked row. There are two insert shapes.
 * getInsertStatementQuery leaves _id to SQLite's AUTOINCREMENT and is filled by
 * bindToInsertStatement or bindToInsertValues. getCompiledStatementQuery includes _id and is
 * filled by bindToStatement or bindToContentValues, which bind _id first and then delegate. The
 * generated key reaches the object through updateAutoIncrement, and exists, update and delete all
 * key on that stored _id. loadFromCursor resolves both linked objects with one extra query each.
 */
package com.dordevia.socodevi.data.database.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Every column is INTEGER, so all three Property fields are typed Long.
 */
public final class RegisterModelDb_ParticipantModelDb_Table extends ModelAdapter<RegisterModelDb_ParticipantModelDb> {
    public static final IProperty[] ALL_COLUMN_PROPERTIES;
    public static final Property<Long> _id = new Property(RegisterModelDb_ParticipantModelDb.class, "_id");
    public static final Property<Long> participantModelDb_id = new Property(RegisterModelDb_ParticipantModelDb.class, "participantModelDb_id");
    public static final Property<Long> registerModelDb_id = new Property(RegisterModelDb_ParticipantModelDb.class, "registerModelDb_id");

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, RegisterModelDb_ParticipantModelDb registerModelDb_ParticipantModelDb, int index) {
        // Binds the two foreign-key ids after index. With index 0 they fill positions 1 and 2 of
        // getInsertStatementQuery; with index 1, as bindToStatement passes, they fill positions 2
        // and 3 after _id. A missing linked object becomes NULL.
        if (registerModelDb_ParticipantModelDb.participantModelDb != null) {
            databaseStatement.bindLong(index + 1, registerModelDb_ParticipantModelDb.participantModelDb.getId());
        } else {
            databaseStatement.bindNull(index + 1);
        }
        index += 2;
        if (registerModelDb_ParticipantModelDb.registerModelDb != null) {
            databaseStatement.bindLong(index, registerModelDb_ParticipantModelDb.registerModelDb.getId());
        } else {
            databaseStatement.bindNull(index);
        }
    }

    public RegisterModelDb_ParticipantModelDb_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, RegisterModelDb_ParticipantModelDb modelContainer) {
        contentValues.put("`_id`", Long.valueOf(modelContainer._id));
        bindToInsertValues(contentValues, modelContainer);
    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, RegisterModelDb_ParticipantModelDb modelContainer) {
        databaseStatement.bindLong(1, modelContainer._id);
        bindToInsertStatement(databaseStatement, modelContainer, 1);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, RegisterModelDb_ParticipantModelDb modelContainer) {
        String columnName = "participantModelDb_id";
        if (modelContainer.participantModelDb != null) {
            contentValues.put(QueryBuilder.quote(columnName), Long.valueOf(modelContainer.participantModelDb.getId()));
        } else {
            contentValues.putNull(QueryBuilder.quote(columnName));
        }
        columnName = "registerModelDb_id";
        if (modelContainer.registerModelDb != null) {
            contentValues.put(QueryBuilder.quote(columnName), Long.valueOf(modelContainer.registerModelDb.getId()));
        } else {
            contentValues.putNull(QueryBuilder.quote(columnName));
        }
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, RegisterModelDb_ParticipantModelDb modelContainer) {
        databaseStatement.bindLong(1, modelContainer._id);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, RegisterModelDb_ParticipantModelDb modelContainer) {
        databaseStatement.bindLong(1, modelContainer._id);
        if (modelContainer.participantModelDb != null) {
            databaseStatement.bindLong(2, modelContainer.participantModelDb.getId());
        } else {
            databaseStatement.bindNull(2);
        }
        if (modelContainer.registerModelDb != null) {
            databaseStatement.bindLong(3, modelContainer.registerModelDb.getId());
        } else {
            databaseStatement.bindNull(3);
        }
        databaseStatement.bindLong(4, modelContainer._id);
    }

    @Override
    public final ModelSaver<RegisterModelDb_ParticipantModelDb> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final boolean exists(RegisterModelDb_ParticipantModelDb modelContainer, DatabaseWrapper wrapper) {
        return modelContainer._id > 0 && SQLite.selectCountOf().from(RegisterModelDb_ParticipantModelDb.class).where(getPrimaryConditionClause(modelContainer)).hasData(wrapper);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "_id";
    }

    @Override
    public final Number getAutoIncrementingId(RegisterModelDb_ParticipantModelDb modelContainer) {
        return Long.valueOf(modelContainer._id);
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `RegisterModelDb_ParticipantModelDb`(`_id`,`participantModelDb_id`,`registerModelDb_id`) VALUES (?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        StringBuilder stringBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS `RegisterModelDb_ParticipantModelDb`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `participantModelDb_id` INTEGER, `registerModelDb_id` INTEGER, FOREIGN KEY(`participantModelDb_id`) REFERENCES ");
        stringBuilder.append(FlowManager.getTableName(ParticipantModelDb.class));
        stringBuilder.append("(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`registerModelDb_id`) REFERENCES ");
        stringBuilder.append(FlowManager.getTableName(RegisterModelDb.class));
        stringBuilder.append("(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);");
        return stringBuilder.toString();
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RegisterModelDb_ParticipantModelDb` WHERE `_id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `RegisterModelDb_ParticipantModelDb`(`participantModelDb_id`,`registerModelDb_id`) VALUES (?,?)";
    }

    @Override
    public final Class<RegisterModelDb_ParticipantModelDb> getModelClass() {
        return RegisterModelDb_ParticipantModelDb.class;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RegisterModelDb_ParticipantModelDb modelContainer) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(Long.valueOf(modelContainer._id)));
        return clause;
    }

    @Override
    public final Property getProperty(String columnName) {
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        int column = -1;
        int hashCode = columnName.hashCode();
        if (hashCode != -1676152598) {
            if (hashCode != 91592262) {
                if (hashCode == 1685343002 && columnName.equals("`participantModelDb_id`")) {
                    column = 1;
                }
            } else if (columnName.equals("`_id`")) {
                column = 0;
            }
        } else if (columnName.equals("`registerModelDb_id`")) {
            column = 2;
        }
        switch (column) {
            case 0:
                return _id;
            case 1:
                return participantModelDb_id;
            case 2:
                return registerModelDb_id;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final String getTableName() {
        return "`RegisterModelDb_ParticipantModelDb`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `RegisterModelDb_ParticipantModelDb` SET `_id`=?,`participantModelDb_id`=?,`registerModelDb_id`=? WHERE `_id`=?";
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, RegisterModelDb_ParticipantModelDb modelContainer) {
        RegisterModelDb registerModelDb;
        ParticipantModelDb participantModelDb;
        // Reads the key by column name, falling back to the library default when the column is
        // absent or NULL.
        modelContainer._id = flowCursor.getLongOrDefault("_id");
        // Each side is looked up only when its column is present and non-NULL. Otherwise, or when
        // no row with that id exists, the field ends up null, so a loaded link costs up to two
        // extra queries.
        int columnIndex = flowCursor.getColumnIndex("participantModelDb_id");
        if (columnIndex != -1 && !flowCursor.isNull(columnIndex)) {
            participantModelDb = SQLite.select().from(ParticipantModelDb.class).where().and(ParticipantModelDb_Table.id.eq(Long.valueOf(flowCursor.getLong(columnIndex)))).querySingle();
        } else {
            participantModelDb = null;
        }
        modelContainer.participantModelDb = participantModelDb;
        columnIndex = flowCursor.getColumnIndex("registerModelDb_id");
        if (columnIndex != -1 && !flowCursor.isNull(columnIndex)) {
            registerModelDb = SQLite.select().from(RegisterModelDb.class).where().and(RegisterModelDb_Table.id.eq(Long.valueOf(flowCursor.getLong(columnIndex)))).querySingle();
        } else {
            registerModelDb = null;
        }
        modelContainer.registerModelDb = registerModelDb;
    }

    @Override
    public final RegisterModelDb_ParticipantModelDb newInstance() {
        return new RegisterModelDb_ParticipantModelDb();
    }

    @Override
    public final void updateAutoIncrement(RegisterModelDb_ParticipantModelDb modelContainer, Number newId) {
        modelContainer._id = newId.longValue();
    }

    static {
        // The order must match the table's column order: _id, participantModelDb_id,
        // registerModelDb_id.
        ALL_COLUMN_PROPERTIES = new IProperty[]{_id, participantModelDb_id, registerModelDb_id};
    }
}

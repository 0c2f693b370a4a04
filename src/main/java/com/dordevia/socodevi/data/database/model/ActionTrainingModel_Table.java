/*
 * Maps ActionTrainingModel objects to rows of the `ActionTrainingModel` SQLite table for the
 * DBFlow library, which calls these ModelAdapter methods to create the table, bind values into
 * insert, update and delete statements, and fill models from cursor rows. The `id` key
 * autoincrements: the plain insert query leaves it out, and updateAutoIncrement writes the
 * database-assigned id back into the model. The timestamp is stored as a number through the
 * DateConverter taken once in the constructor. The linked session is stored only as its id, and
 * reading a row loads that session again with its own query.
 */
package com.dordevia.socodevi.data.database.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class ActionTrainingModel_Table extends ModelAdapter<ActionTrainingModel> {
    public static final Property<Long> id = new Property(ActionTrainingModel.class, "id");
    /**
     * The converter is looked up through the adapter instance registered for the model class, so
     * queries on this property use the same dateConverter the constructor obtained.
     */
    public static final TypeConvertedProperty<Long, Date> timestamp = new TypeConvertedProperty(ActionTrainingModel.class, "timestamp", true, new TypeConvertedProperty.TypeConverterGetter() {
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            return ((ActionTrainingModel_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
    });
    public static final Property<Long> sessionModelDb_id = new Property(ActionTrainingModel.class, "sessionModelDb_id");
    /**
     * The order here (id, timestamp, session id) matches the column order of the creation and
     * compiled insert queries and the indices used in getProperty.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, timestamp, sessionModelDb_id};
    private final DateConverter dateConverter;

    public ActionTrainingModel_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast requires the holder's converter for Date to be a DateConverter; any other type
        // fails here, when the adapter is built.
        this.dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public Class<ActionTrainingModel> getModelClass() {
        return ActionTrainingModel.class;
    }

    public String getTableName() {
        return "`ActionTrainingModel`";
    }

    /**
     * Together with updateAutoIncrement and getAutoIncrementingColumnName, this lets the saver
     * below read and set the key around an insert.
     */
    public final Number getAutoIncrementingId(ActionTrainingModel model) {
        return Long.valueOf(model.getId());
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    public final ModelSaver<ActionTrainingModel> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    public String getCreationQuery() {
        // NO ACTION means deleting or renumbering a session does not cascade to these rows.
        return "CREATE TABLE IF NOT EXISTS `ActionTrainingModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER, `sessionModelDb_id` INTEGER, FOREIGN KEY(`sessionModelDb_id`) REFERENCES " + FlowManager.getTableName(SessionModelDb.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, ActionTrainingModel model) {
        // Fills the single placeholder of getDeleteStatementQuery.
        databaseStatement.bindLong(1, model.getId());
    }

    public ActionTrainingModel newInstance() {
        return new ActionTrainingModel();
    }

    public final void updateAutoIncrement(ActionTrainingModel model, Number realId) {
        model.setId(realId.longValue());
    }

    /**
     * Only timestamp and session id are bound, so the id is left for SQLite to assign. With start
     * 0 they go to slots 1 and 2 of getInsertStatementQuery. A caller that binds id at slot 1
     * itself passes start 1, so they land at 2 and 3 of getCompiledStatementQuery.
     */
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, ActionTrainingModel model, int start) {
        // A null timestamp is bound as SQL NULL; otherwise the Date is converted to its stored
        // number first.
        databaseStatement.bindNumberOrNull(start + 1, model.getTimestamp() != null ? this.dateConverter.getDBValue(model.getTimestamp()) : null);
        if (model.getSessionModelDb() != null) {
            databaseStatement.bindLong(start + 2, model.getSessionModelDb().getId());
        } else {
            databaseStatement.bindNull(start + 2);
        }
    }

    public String getInsertStatementQuery() {
        return "INSERT INTO `ActionTrainingModel`(`timestamp`,`sessionModelDb_id`) VALUES (?,?)";
    }

    public String getCompiledStatementQuery() {
        return "INSERT INTO `ActionTrainingModel`(`id`,`timestamp`,`sessionModelDb_id`) VALUES (?,?,?)";
    }

    /**
     * Adds the id, then reuses bindToInsertValues for the other columns; keys carry backquotes to
     * match the quoted column names.
     */
    public final void bindToContentValues(ContentValues contentValues, ActionTrainingModel model) {
        contentValues.put("`id`", Long.valueOf(model.getId()));
        bindToInsertValues(contentValues, model);
    }

    public final void bindToInsertValues(ContentValues values, ActionTrainingModel model) {
        values.put("`timestamp`", model.getTimestamp() != null ? this.dateConverter.getDBValue(model.getTimestamp()) : null);
        if (model.getSessionModelDb() != null) {
            values.put("`sessionModelDb_id`", Long.valueOf(model.getSessionModelDb().getId()));
        } else {
            values.putNull("`sessionModelDb_id`");
        }
    }

    /**
     * Slots 1 to 3 fill the SET list and slot 4 the WHERE clause. Both take the current id, so an
     * update never changes the row's key.
     */
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, ActionTrainingModel model) {
        databaseStatement.bindLong(1, model.getId());
        databaseStatement.bindNumberOrNull(2, model.getTimestamp() != null ? this.dateConverter.getDBValue(model.getTimestamp()) : null);
        if (model.getSessionModelDb() != null) {
            databaseStatement.bindLong(3, model.getSessionModelDb().getId());
        } else {
            databaseStatement.bindNull(3);
        }
        databaseStatement.bindLong(4, model.getId());
    }

    public String getUpdateStatementQuery() {
        return "UPDATE `ActionTrainingModel` SET `id`=?,`timestamp`=?,`sessionModelDb_id`=? WHERE `id`=?";
    }

    public String getDeleteStatementQuery() {
        return "DELETE FROM `ActionTrainingModel` WHERE `id`=?";
    }

    /**
     * The id falls back to the cursor's default when the column is absent.
     */
    public final void loadFromCursor(FlowCursor cursor, ActionTrainingModel model) {
        model.setId(cursor.getLongOrDefault("id"));
        int index = cursor.getColumnIndex("timestamp");
        // When the timestamp column is missing or NULL, the model keeps whatever timestamp it
        // already held.
        if (index != -1 && !cursor.isNull(index)) {
            model.setTimestamp(this.dateConverter.getModelValue(Long.valueOf(cursor.getLong(index))));
        }
        index = cursor.getColumnIndex("sessionModelDb_id");
        if (index == -1 || cursor.isNull(index)) {
            model.setSessionModelDb(null);
        } else {
            // Runs one extra SELECT per loaded row; querySingle yields null when no session has
            // that id, so the link becomes null.
            model.setSessionModelDb(SQLite.select(new IProperty[0]).from(SessionModelDb.class).where().and(SessionModelDb_Table.id.eq(Long.valueOf(cursor.getLong(index)))).querySingle());
        }
    }

    public final boolean exists(ActionTrainingModel model, DatabaseWrapper databaseWrapper) {
        // An id of 0 or below is reported as not existing without querying, since SQLite
        // autoincrement keys start at 1.
        return model.getId() > 0 && SQLite.selectCountOf(new IProperty[0]).from(ActionTrainingModel.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(ActionTrainingModel model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(Long.valueOf(model.getId())));
        return clause;
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final Property getProperty(String columnName) {
        // Quoting first lets both "id" and "`id`" match the cases below.
        String columnName2 = QueryBuilder.quoteIfNeeded(columnName);
        int i = -1;
        // Each hash branch still checks equals, so only an exact quoted name sets i. Anything else
        // leaves i at -1 and reaches the exception.
        switch (columnName2.hashCode()) {
            case -1248461865:
                if (columnName2.equals("`sessionModelDb_id`")) {
                    i = 2;
                }
                break;
            case 2964037:
                if (columnName2.equals("`id`")) {
                    i = 0;
                }
                break;
            case 1000276586:
                if (columnName2.equals("`timestamp`")) {
                    i = 1;
                }
                break;
        }
        switch (i) {
            case 0:
                return id;
            case 1:
                return timestamp;
            case 2:
                return sessionModelDb_id;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}

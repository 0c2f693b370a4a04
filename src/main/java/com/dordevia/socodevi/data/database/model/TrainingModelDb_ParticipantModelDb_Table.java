/*
 * Maps the join rows that link a ParticipantModelDb to a TrainingModelDb onto the
 * `TrainingModelDb_ParticipantModelDb` table for DBFlow. Each row has an auto-increment `_id` plus
 * two nullable foreign-key columns holding the related objects' ids. Writes bind those ids from
 * model.participantModelDb and model.trainingModelDb, and reads turn each non-null id back into a
 * full object with a follow-up query. The binding methods must place values in the same column
 * order as the SQL strings returned at the bottom of the class. `_id` alone identifies a row for
 * update, delete and existence checks.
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

public final class TrainingModelDb_ParticipantModelDb_Table extends ModelAdapter<TrainingModelDb_ParticipantModelDb> {
    public static final Property<Long> _id = new Property(TrainingModelDb_ParticipantModelDb.class, "_id");
    public static final Property<Long> participantModelDb_id = new Property(TrainingModelDb_ParticipantModelDb.class, "participantModelDb_id");
    public static final Property<Long> trainingModelDb_id = new Property(TrainingModelDb_ParticipantModelDb.class, "trainingModelDb_id");
    /**
     * Order matches the column order of the creation SQL and getCompiledStatementQuery: `_id`,
     * then participant, then training.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id, participantModelDb_id, trainingModelDb_id};

    public final Class<TrainingModelDb_ParticipantModelDb> getModelClass() {
        return TrainingModelDb_ParticipantModelDb.class;
    }

    public TrainingModelDb_ParticipantModelDb_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final String getTableName() {
        return "`TrainingModelDb_ParticipantModelDb`";
    }

    /**
     * Narrows whatever Number the database returns to a long. Together with getAutoIncrementingId,
     * this is how the auto-increment key moves between the model and the table.
     */
    public final void updateAutoIncrement(TrainingModelDb_ParticipantModelDb model, Number id) {
        model._id = id.longValue();
    }

    public final Number getAutoIncrementingId(TrainingModelDb_ParticipantModelDb model) {
        return Long.valueOf(model._id);
    }

    public final String getAutoIncrementingColumnName() {
        return "_id";
    }

    public final void bindToContentValues(ContentValues values, TrainingModelDb_ParticipantModelDb model) {
        values.put("`_id`", Long.valueOf(model._id));
        bindToInsertValues(values, model);
    }

    /**
     * Binds the three-column compiled insert: `_id` goes at position 1, then bindToInsertStatement
     * with start 1 places the participant id at 2 and the training id at 3.
     */
    public final void bindToStatement(DatabaseStatement statement, TrainingModelDb_ParticipantModelDb model) {
        statement.bindLong(1, model._id);
        bindToInsertStatement(statement, model, 1);
    }

    /**
     * Positions are start+1 and start+2. With start 0 they fill the two placeholders of
     * getInsertStatementQuery; with start 1 they follow `_id` in the compiled query. A null
     * related object binds SQL NULL instead of an id.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, TrainingModelDb_ParticipantModelDb model, int start) {
        if (model.participantModelDb != null) {
            statement.bindLong(start + 1, model.participantModelDb.getId());
        } else {
            statement.bindNull(start + 1);
        }
        if (model.trainingModelDb != null) {
            statement.bindLong(start + 2, model.trainingModelDb.getId());
        } else {
            statement.bindNull(start + 2);
        }
    }

    /**
     * Positions 1 to 3 fill the SET list and position 4 fills the WHERE, so `_id` is bound twice
     * from the same field.
     */
    public final void bindToUpdateStatement(DatabaseStatement statement, TrainingModelDb_ParticipantModelDb model) {
        statement.bindLong(1, model._id);
        if (model.participantModelDb != null) {
            statement.bindLong(2, model.participantModelDb.getId());
        } else {
            statement.bindNull(2);
        }
        if (model.trainingModelDb != null) {
            statement.bindLong(3, model.trainingModelDb.getId());
        } else {
            statement.bindNull(3);
        }
        statement.bindLong(4, model._id);
    }

    public final void bindToDeleteStatement(DatabaseStatement statement, TrainingModelDb_ParticipantModelDb model) {
        statement.bindLong(1, model._id);
    }

    /**
     * Writes only the two foreign-key columns; bindToContentValues puts `_id` first when the key
     * is also wanted.
     */
    public final void bindToInsertValues(ContentValues values, TrainingModelDb_ParticipantModelDb model) {
        if (model.participantModelDb != null) {
            values.put("`participantModelDb_id`", Long.valueOf(model.participantModelDb.getId()));
        } else {
            values.putNull("`participantModelDb_id`");
        }
        if (model.trainingModelDb != null) {
            values.put("`trainingModelDb_id`", Long.valueOf(model.trainingModelDb.getId()));
        } else {
            values.putNull("`trainingModelDb_id`");
        }
    }

    /**
     * An `_id` of 0 or below is treated as a row never inserted, so the count query is skipped and
     * false is returned. Otherwise a row with this `_id` must exist.
     */
    public final boolean exists(TrainingModelDb_ParticipantModelDb model, DatabaseWrapper wrapper) {
        return model._id > 0 && SQLite.selectCountOf(new IProperty[0]).from(TrainingModelDb_ParticipantModelDb.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    public final ModelSaver<TrainingModelDb_ParticipantModelDb> createSingleModelSaver() {
        return new AutoIncrementModelSaver();
    }

    public final OperatorGroup getPrimaryConditionClause(TrainingModelDb_ParticipantModelDb model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(Long.valueOf(model._id)));
        return clause;
    }

    /**
     * Names are compared in back-quoted form, so a quoted column name resolves here. The hash-code
     * switch picks a candidate and equals() confirms it, because different strings can share a
     * hash. An unknown name leaves i at -1 and throws.
     */
    public final Property getProperty(String name) {
        int i = -1;
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(name);
        switch (quoteIfNeeded.hashCode()) {
            case -419275181:
                if (quoteIfNeeded.equals("`trainingModelDb_id`")) {
                    i = 2;
                    break;
                }
                break;
            case 91592262:
                if (quoteIfNeeded.equals("`_id`")) {
                    i = 0;
                    break;
                }
                break;
            case 1685343002:
                if (quoteIfNeeded.equals("`participantModelDb_id`")) {
                    i = 1;
                    break;
                }
                break;
        }
        switch (i) {
            case 0:
                return _id;
            case 1:
                return participantModelDb_id;
            case 2:
                return trainingModelDb_id;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * The referenced table names are looked up through FlowManager each time this is called. NO
     * ACTION on both keys means deleting a participant or a training leaves the rows here in
     * place.
     */
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `TrainingModelDb_ParticipantModelDb`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `participantModelDb_id` INTEGER, `trainingModelDb_id` INTEGER, FOREIGN KEY(`participantModelDb_id`) REFERENCES " + FlowManager.getTableName(ParticipantModelDb.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`trainingModelDb_id`) REFERENCES " + FlowManager.getTableName(TrainingModelDb.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    public final void loadFromCursor(FlowCursor cursor, TrainingModelDb_ParticipantModelDb model) {
        int columnIndex;
        // A missing or null `_id` falls back to the cursor's default rather than failing.
        model._id = (long) cursor.getLongOrDefault("_id");
        // Each foreign key costs one extra single-row query per loaded row. A column absent from
        // the cursor or holding NULL leaves the field null, and an id with no matching row also
        // ends as null through querySingle.
        columnIndex = cursor.getColumnIndex("participantModelDb_id");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.participantModelDb = null;
        } else {
            model.participantModelDb = (ParticipantModelDb) SQLite.select(new IProperty[0]).from(ParticipantModelDb.class).where().and(ParticipantModelDb_Table.id.eq(Long.valueOf(cursor.getLong(columnIndex)))).querySingle();
        }
        columnIndex = cursor.getColumnIndex("trainingModelDb_id");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.trainingModelDb = null;
        } else {
            model.trainingModelDb = (TrainingModelDb) SQLite.select(new IProperty[0]).from(TrainingModelDb.class).where().and(TrainingModelDb_Table.id.eq(Long.valueOf(cursor.getLong(columnIndex)))).querySingle();
        }
    }

    public final TrainingModelDb_ParticipantModelDb newInstance() {
        return new TrainingModelDb_ParticipantModelDb();
    }

    /**
     * Leaves out `_id` so SQLite assigns it; matches bindToInsertStatement with start 0.
     */
    public final String getInsertStatementQuery() {
        return "INSERT INTO `TrainingModelDb_ParticipantModelDb`(`participantModelDb_id`,`trainingModelDb_id`) VALUES (?,?)";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `TrainingModelDb_ParticipantModelDb` SET `_id`=?,`participantModelDb_id`=?,`trainingModelDb_id`=? WHERE `_id`=?";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `TrainingModelDb_ParticipantModelDb` WHERE `_id`=?";
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `TrainingModelDb_ParticipantModelDb`(`_id`,`participantModelDb_id`,`trainingModelDb_id`) VALUES (?,?,?)";
    }
}

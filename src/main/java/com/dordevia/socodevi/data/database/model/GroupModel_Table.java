/*
 * Maps GroupModel objects to the `GroupModel` SQLite table for DBFlow, with an integer `id`
 * primary key and a text `label` column. The two static Property objects name the columns for
 * queries, and the SQL strings below fix the placeholder order that the bind methods fill. Writes
 * turn a null label into an empty string, and loadFromCursor copies a row's values into a given
 * model. The model's id is bound on every insert, and no generated key is written back here.
 */
package com.dordevia.socodevi.data.database.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class GroupModel_Table extends ModelAdapter<GroupModel> {
    public static final Property<Long> id;

    public static final Property<String> label;

    /**
     * Columns in insert order; getAllColumnProperties returns this same array, so any change to
     * its contents is seen by every caller.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    static {
        id = new Property<>(GroupModel.class, "id");

        label = new Property<>(GroupModel.class, "label");

        ALL_COLUMN_PROPERTIES = new IProperty[]{id, label};
    }

    public GroupModel_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement,
            GroupModel groupModel) {
        // Fills the single placeholder of getDeleteStatementQuery, the `id` in its WHERE clause.
        databaseStatement.bindLong(1, groupModel.getId());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement,
            GroupModel groupModel, int start) {
        // The offset start shifts every index. With start = 0, `id` goes to placeholder 1 and
        // `label` to 2.
        databaseStatement.bindLong(start + 1, groupModel.getId());
        // A null label is written as "" so the value bound here is never SQL NULL, and
        // loadFromCursor reads a missing label back as "" too.
        databaseStatement.bindString(start + 2, groupModel.getLabel() != null ? groupModel.getLabel():"");
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, GroupModel groupModel) {
        contentValues.put("`id`", groupModel.getId());
        contentValues.put("`label`", groupModel.getLabel() != null ? groupModel.getLabel():"");
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement,
            GroupModel groupModel) {
        // Placeholders 1 and 2 are the SET values and 3 is the WHERE key, so the id is bound
        // twice; a model with id 7 updates the row whose id is 7 and keeps its id at 7.
        databaseStatement.bindLong(1, groupModel.getId());
        databaseStatement.bindString(2, groupModel.getLabel() != null ? groupModel.getLabel():"");
        databaseStatement.bindLong(3, groupModel.getId());
    }

    @Override
    public final boolean exists(GroupModel groupModel, DatabaseWrapper databaseWrapper) {
        // Counts the rows that match the primary key clause, and the result is true when that
        // count is above zero.
        return SQLite.selectCountOf().from(GroupModel.class).where(getPrimaryConditionClause(groupModel)).hasData(databaseWrapper);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `GroupModel`(`id`,`label`) VALUES (?,?)";
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `GroupModel`(`id` INTEGER, `label` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `GroupModel` WHERE `id`=?";
    }

    @Override
    public final Class<GroupModel> getModelClass() {
        return GroupModel.class;
    }

    @Override
    public final Property getProperty(String columnName) {
        String quotedName = QueryBuilder.quoteIfNeeded(columnName);
        // The hash code picks a candidate and equals confirms it, since two names can share a
        // hash; a name that matches neither column falls through to the exception.
        switch (quotedName.hashCode()) {
            case -1809409972:
                if (quotedName.equals("`label`")) {
                    return label;
                }
                break;
            case 2964037:
                if (quotedName.equals("`id`")) {
                    return id;
                }
                break;
        }
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }

    @Override
    public final String getTableName() {
        return "`GroupModel`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `GroupModel` SET `id`=?,`label`=? WHERE `id`=?";
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, GroupModel groupModel) {
        // getLongOrDefault gives 0 when the id column is absent or NULL.
        groupModel.setId(flowCursor.getLongOrDefault("id"));
        groupModel.setLabel(flowCursor.getStringOrDefault("label", ""));
    }

    @Override
    public final GroupModel newInstance() {
        return new GroupModel();
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(GroupModel groupModel) {
        OperatorGroup clause = OperatorGroup.clause();
        // The key clause holds only `id`, the one primary key column, and exists builds its query
        // from it.
        clause.and(id.eq(groupModel.getId()));
        return clause;
    }
}

/*
 * Maps IndicatorModel objects to the `IndicatorModel` table, whose `id` is an autoincrement key
 * and whose `categorieModel_id` column points at the CategorieModel table. The insert statement
 * binds NULL for an id of 0 or less so SQLite assigns one, and updateAutoIncrement then writes
 * that generated id back into the model. Only the id of the linked CategorieModel is stored, and
 * loadFromCursor rebuilds that link as a new CategorieModel holding just the id. Null strings are
 * stored as "" and read back as "" when missing.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class IndicatorModel_Table extends ModelAdapter<IndicatorModel> {
    public static final Property<Long> id;

    /**
     * Holds only the id of the linked CategorieModel, or NULL when the model has none.
     */
    public static final Property<Long> categorieModel_id;

    public static final Property<String> code;

    public static final Property<String> label;

    public static final Property<String> value;

    public static final Property<String> valueForPrevInput;

    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    static {
        id = new Property<Long>(IndicatorModel.class, "id");

        categorieModel_id = new Property<Long>(IndicatorModel.class, "categorieModel_id");

        code = new Property<>(IndicatorModel.class, "code");

        label = new Property<>(IndicatorModel.class, "label");

        value = new Property<>(IndicatorModel.class, "value");

        valueForPrevInput = new Property<String>(IndicatorModel.class, "valueForPrevInput");

        // Same order as the insert columns. Placeholders start+1 to start+6 follow it.
        ALL_COLUMN_PROPERTIES = new IProperty[]{id, categorieModel_id, code, label, value, valueForPrevInput};
    }

    public IndicatorModel_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement,
            IndicatorModel indicatorModel) {
        // Fills the one placeholder of getDeleteStatementQuery, so the row is matched by id alone.
        databaseStatement.bindLong(1, indicatorModel.getId());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement,
            IndicatorModel indicatorModel, int start) {
        String string;
        // An id not above 0 is bound as NULL, so that SQLite generates it.
        if (indicatorModel.getId() > 0) {
            databaseStatement.bindLong(start + 1, indicatorModel.getId());
        } else {
            databaseStatement.bindNull(start + 1);
        }
        // A missing category gives SQL NULL here rather than 0, so the foreign key column stays
        // empty instead of naming a row with id 0.
        if (indicatorModel.getCategorieModel() != null) {
            databaseStatement.bindLong(start + 2, indicatorModel.getCategorieModel().getId());
        } else {
            databaseStatement.bindNull(start + 2);
        }
        if (indicatorModel.getCode() != null) {
            databaseStatement.bindString(start + 3, indicatorModel.getCode());
        } else {
            databaseStatement.bindString(start + 3, "");
        }

        databaseStatement.bindString(start + 4, indicatorModel.getLabel() != null ? indicatorModel.getLabel() : "");
        databaseStatement.bindString(start + 5, indicatorModel.getValue() != null ? indicatorModel.getValue() : "");
        if(indicatorModel.getValueForPrevInput()!=null){
            string = indicatorModel.getValueForPrevInput();
        }else{
            string = "";
        }
        databaseStatement.bindString(start + 6, string);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, IndicatorModel indicatorModel) {
        // Here the id goes in as is, including 0, while bindToInsertStatement swaps an id of 0 or
        // less for NULL.
        contentValues.put("`id`", indicatorModel.getId());
        if (indicatorModel.getCategorieModel() != null) {
            contentValues.put("`categorieModel_id`", indicatorModel.getCategorieModel().getId());
        } else {
            contentValues.putNull("`categorieModel_id`");
        }
        contentValues.put("`code`", indicatorModel.getCode() != null ? indicatorModel.getCode() : "");
        contentValues.put("`label`", indicatorModel.getLabel() != null ? indicatorModel.getLabel() : "");
        contentValues.put("`value`", indicatorModel.getValue() != null ? indicatorModel.getValue() : "");
        contentValues.put("`valueForPrevInput`", indicatorModel.getValueForPrevInput() != null ? indicatorModel.getValueForPrevInput():"");
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement,
            IndicatorModel indicatorModel) {
        // Seven placeholders: 1 to 6 are the SET values in column order and 7 is the WHERE key, so
        // the id is bound at both 1 and 7.
        databaseStatement.bindLong(1, indicatorModel.getId());
        if (indicatorModel.getCategorieModel() != null) {
            databaseStatement.bindLong(2, indicatorModel.getCategorieModel().getId());
        } else {
            databaseStatement.bindNull(2);
        }
        if (indicatorModel.getCode() != null) {
            databaseStatement.bindString(3, indicatorModel.getCode());
        } else {
            databaseStatement.bindString(3, "");
        }

        databaseStatement.bindString(4, indicatorModel.getLabel() != null ? indicatorModel.getLabel() : "");
        databaseStatement.bindString(5, indicatorModel.getValue() != null ? indicatorModel.getValue() : "");
        databaseStatement.bindString(6, indicatorModel.getValueForPrevInput() != null ? indicatorModel.getValueForPrevInput() : "");
        databaseStatement.bindLong(7, indicatorModel.getId());
    }

    @Override
    public final void updateAutoIncrement(IndicatorModel indicatorModel, Number id) {
        // Receives the row id SQLite generated for an insert that bound NULL, for example 42, and
        // stores it so that later updates and deletes match that row.
        indicatorModel.setId(id.longValue());
    }

    @Override
    public final boolean exists(IndicatorModel indicatorModel, DatabaseWrapper databaseWrapper) {
        // An id of 0 or less returns false at once without a query, matching the insert statement
        // that treats such ids as new rows.
        return indicatorModel.getId() > 0 && SQLite.selectCountOf().from(IndicatorModel.class).where(getPrimaryConditionClause(indicatorModel)).hasData(databaseWrapper);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `IndicatorModel`(`id`,`categorieModel_id`,`code`,`label`,`value`,`valueForPrevInput`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // The referenced table name comes from FlowManager each time this string is built rather
        // than from a literal.
        return "CREATE TABLE IF NOT EXISTS `IndicatorModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `categorieModel_id` INTEGER, `code` TEXT, `label` TEXT, `value` TEXT, `valueForPrevInput` TEXT, FOREIGN KEY(`categorieModel_id`) REFERENCES " + FlowManager.getTableName(CategorieModel.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `IndicatorModel` WHERE `id`=?";
    }

    @Override
    public final Class<IndicatorModel> getModelClass() {
        return IndicatorModel.class;
    }

    @Override
    public final Property getProperty(String columnName) {
        String quotedName;
        quotedName = QueryBuilder.quoteIfNeeded(columnName);
        // The name is quoted first, so label and `label` both match; a name that matches none of
        // the six columns falls through to the exception below.
        switch (quotedName) {
            case "`label`": {
                return label;
            }

            case "`code`": {
                return code;
            }

            case "`id`": {
                return id;
            }

            case "`categorieModel_id`": {
                return categorieModel_id;
            }

            case "`valueForPrevInput`": {
                return valueForPrevInput;
            }

            case "`value`": {
                return value;
            }
        }

        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }

    @Override
    public final String getTableName() {
        return "`IndicatorModel`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `IndicatorModel` SET `id`=?,`categorieModel_id`=?,`code`=?,`label`=?,`value`=?,`valueForPrevInput`=? WHERE `id`=?";
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, IndicatorModel indicatorModel) {
        // getLongOrDefault gives 0 for a missing or NULL id, which exists then treats as a row not
        // yet stored.
        indicatorModel.setId(flowCursor.getLongOrDefault("id"));
        // getColumnIndex returns -1 when the cursor has no such column, for example when a query
        // selected only some columns.
        int n = flowCursor.getColumnIndex("categorieModel_id");

        if (n != -1 && !flowCursor.isNull(n)) {
            // The new CategorieModel carries only the id; its other fields are not read from the
            // database here.
            indicatorModel.setCategorieModel(new CategorieModel());
            indicatorModel.getCategorieModel().setId(flowCursor.getLong(n));
        } else {
            indicatorModel.setCategorieModel(null);
        }

        indicatorModel.setCode(flowCursor.getStringOrDefault("code", ""));
        indicatorModel.setLabel(flowCursor.getStringOrDefault("label", ""));
        indicatorModel.setValue(flowCursor.getStringOrDefault("value", ""));
        indicatorModel.setValueForPrevInput(flowCursor.getStringOrDefault("valueForPrevInput", ""));
    }

    @Override
    public final IndicatorModel newInstance() {
        return new IndicatorModel();
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(IndicatorModel indicatorModel) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(indicatorModel.getId()));
        return clause;
    }
}

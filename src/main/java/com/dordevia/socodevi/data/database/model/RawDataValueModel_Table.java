/*
 * Maps RawDataValueModel objects to a SQLite table through the DBFlow ModelAdapter contract: five
 * TEXT columns keyed by id, with organization_id pointing at the OrganizationModel table. The bind
 * methods fill the ? placeholders of the insert, update and delete query strings in exactly the
 * column order those strings list, so the query text and the bind positions must change together.
 * loadFromCursor reverses the mapping and resolves the organization with its own query per row. A
 * null organization becomes SQL NULL, while any other null string field is written as an empty
 * string.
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

/**
 * Adapter built from the database definition; the static Property fields below serve as typed
 * column references, as in the id.eq(...) clause of getPrimaryConditionClause.
 */
public final class RawDataValueModel_Table extends ModelAdapter<RawDataValueModel> {
    /**
     * Filled in the static block at the end in table column order; getAllColumnProperties hands
     * out this same array.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;
    /**
     * Column references built from the model class and the unquoted column name; getProperty maps
     * quoted names back to these fields.
     */
    public static final Property<String> code = new Property(RawDataValueModel.class, "code");
    public static final Property<String> date = new Property(RawDataValueModel.class, "date");
    public static final Property<String> id = new Property(RawDataValueModel.class, "id");
    public static final Property<String> organization_id = new Property(RawDataValueModel.class, "organization_id");
    public static final Property<String> value = new Property(RawDataValueModel.class, "value");

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, RawDataValueModel rawDataValueModel, int index) {
        String value;
        if (rawDataValueModel.getOrganization() != null) {
            // bindStringOrNull also covers an organization whose own id is null, storing NULL in
            // that case.
            databaseStatement.bindStringOrNull(index + 1, rawDataValueModel.getOrganization().getId());
        } else {
            databaseStatement.bindNull(index + 1);
        }
        int i = index + 2;
        if (rawDataValueModel.getId() != null) {
            databaseStatement.bindString(i, rawDataValueModel.getId());
        } else {
            // A missing id is written as an empty string rather than NULL; the same rule holds for
            // code, date and value below.
            databaseStatement.bindString(i, "");
        }
        i = index + 3;
        if (rawDataValueModel.getCode() != null) {
            databaseStatement.bindString(i, rawDataValueModel.getCode());
        } else {
            databaseStatement.bindString(i, "");
        }
        i = index + 4;
        if (rawDataValueModel.getDate() != null) {
            databaseStatement.bindString(i, rawDataValueModel.getDate());
        } else {
            databaseStatement.bindString(i, "");
        }
        // index is advanced in place here, so the final bind lands on position index + 5, the
        // value column.
        index += 5;
        if (rawDataValueModel.getValue() != null) {
            value = rawDataValueModel.getValue();
        } else {
            value = "";
        }
        databaseStatement.bindString(index, value);
    }

    public RawDataValueModel_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, RawDataValueModel rawDataValueModel) {
        databaseStatement.bindString(1, rawDataValueModel.getId() != null ? rawDataValueModel.getId() : "");
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, RawDataValueModel rawDataValueModel) {
        String columnName = "organization_id";
        if (rawDataValueModel.getOrganization() != null) {
            contentValues.put(QueryBuilder.quote(columnName), rawDataValueModel.getOrganization().getId());
        } else {
            contentValues.putNull(QueryBuilder.quote(columnName));
        }
        columnName = "id";
        String empty = "";
        if (rawDataValueModel.getId() != null) {
            contentValues.put(QueryBuilder.quote(columnName), rawDataValueModel.getId());
        } else {
            contentValues.put(QueryBuilder.quote(columnName), empty);
        }
        columnName = "code";
        if (rawDataValueModel.getCode() != null) {
            contentValues.put(QueryBuilder.quote(columnName), rawDataValueModel.getCode());
        } else {
            contentValues.put(QueryBuilder.quote(columnName), empty);
        }
        columnName = "date";
        if (rawDataValueModel.getDate() != null) {
            contentValues.put(QueryBuilder.quote(columnName), rawDataValueModel.getDate());
        } else {
            contentValues.put(QueryBuilder.quote(columnName), empty);
        }
        columnName = "value";
        if (rawDataValueModel.getValue() != null) {
            contentValues.put(QueryBuilder.quote(columnName), rawDataValueModel.getValue());
        } else {
            contentValues.put(QueryBuilder.quote(columnName), empty);
        }
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, RawDataValueModel rawDataValueModel) {
        String value;
        if (rawDataValueModel.getOrganization() != null) {
            databaseStatement.bindStringOrNull(1, rawDataValueModel.getOrganization().getId());
        } else {
            databaseStatement.bindNull(1);
        }
        if (rawDataValueModel.getId() != null) {
            databaseStatement.bindString(2, rawDataValueModel.getId());
        } else {
            databaseStatement.bindString(2, "");
        }
        if (rawDataValueModel.getCode() != null) {
            databaseStatement.bindString(3, rawDataValueModel.getCode());
        } else {
            databaseStatement.bindString(3, "");
        }
        if (rawDataValueModel.getDate() != null) {
            databaseStatement.bindString(4, rawDataValueModel.getDate());
        } else {
            databaseStatement.bindString(4, "");
        }
        if (rawDataValueModel.getValue() != null) {
            value = rawDataValueModel.getValue();
        } else {
            value = "";
        }
        databaseStatement.bindString(5, value);
        if (rawDataValueModel.getId() != null) {
            value = rawDataValueModel.getId();
        } else {
            value = "";
        }
        databaseStatement.bindString(6, value);
    }

    @Override
    public final boolean exists(RawDataValueModel rawDataValueModel, DatabaseWrapper databaseWrapper) {
        return SQLite.selectCountOf().from(RawDataValueModel.class).where(getPrimaryConditionClause(rawDataValueModel)).hasData(databaseWrapper);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getCreationQuery() {
        StringBuilder stringBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS `RawDataValueModel`(`organization_id` TEXT, `id` TEXT, `code` TEXT, `date` TEXT, `value` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`organization_id`) REFERENCES ");
        stringBuilder.append(FlowManager.getTableName(OrganizationModel.class));
        stringBuilder.append("(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);");
        return stringBuilder.toString();
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RawDataValueModel` WHERE `id`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `RawDataValueModel`(`organization_id`,`id`,`code`,`date`,`value`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final Class<RawDataValueModel> getModelClass() {
        return RawDataValueModel.class;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RawDataValueModel rawDataValueModel) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(rawDataValueModel.getId()));
        return clause;
    }

    @Override
    public final Property getProperty(String columnName) {
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`organization_id`":
                return organization_id;
            case "`id`":
                return id;
            case "`code`":
                return code;
            case "`date`":
                return date;
            case "`value`":
                return value;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final String getTableName() {
        return "`RawDataValueModel`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `RawDataValueModel` SET `organization_id`=?,`id`=?,`code`=?,`date`=?,`value`=? WHERE `id`=?";
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, RawDataValueModel rawDataValueModel) {
        OrganizationModel organizationModel;
        // getColumnIndex returns -1 when the cursor lacks the column. In that case, or when the
        // value is NULL, the organization stays null and no query runs.
        int columnIndex = flowCursor.getColumnIndex("organization_id");
        if (columnIndex != -1 && !flowCursor.isNull(columnIndex)) {
            // One extra select per loaded row; querySingle yields null if no organization with
            // that id exists.
            organizationModel = SQLite.select().from(OrganizationModel.class).where().and(OrganizationModel_Table.id.eq(flowCursor.getString(columnIndex))).querySingle();
        } else {
            organizationModel = null;
        }
        rawDataValueModel.setOrganization(organizationModel);
        rawDataValueModel.setId(flowCursor.getStringOrDefault("id", ""));
        rawDataValueModel.setCode(flowCursor.getStringOrDefault("code", ""));
        rawDataValueModel.setDate(flowCursor.getStringOrDefault("date", ""));
        rawDataValueModel.setValue(flowCursor.getStringOrDefault("value", ""));
    }

    @Override
    public final RawDataValueModel newInstance() {
        return new RawDataValueModel();
    }

    static {
        // The order must match the CREATE TABLE column order that the other queries also follow.
        ALL_COLUMN_PROPERTIES = new IProperty[]{organization_id, id, code, date, value};
    }
}

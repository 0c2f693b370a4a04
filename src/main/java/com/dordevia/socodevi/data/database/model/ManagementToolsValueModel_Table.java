/*
 * Maps ManagementToolsValueModel objects to the `ManagementToolsValueModel` table, keyed by a text
 * `id` and linked to OrganizationModel through `organization_id`. Writes store the organization's
 * id rather than the object, turn null strings into "" and store the boolean value as 1 or 0. On
 * read, loadFromCursor runs a separate select on OrganizationModel for each row that has an
 * organization id, so loading many rows adds one query per row. The key is bound from the model on
 * every write, and the table generates none.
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

public final class ManagementToolsValueModel_Table extends ModelAdapter<ManagementToolsValueModel> {
    public static final Property<String> organization_id;

    public static final Property<String> id;

    public static final Property<String> code;

    public static final Property<String> date;

    /**
     * Kept in an INTEGER column that holds 1 for true and 0 for false.
     */
    public static final Property<Boolean> value;

    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    static {
        organization_id = new Property<>(ManagementToolsValueModel.class, "organization_id");

        id = new Property<>(ManagementToolsValueModel.class, "id");

        code = new Property<>(ManagementToolsValueModel.class, "code");

        date = new Property<>(ManagementToolsValueModel.class, "date");

        value = new Property<>(ManagementToolsValueModel.class, "value");

        // `organization_id` comes first, matching the insert column order, so `id` sits at
        // placeholder start+2.
        ALL_COLUMN_PROPERTIES = new IProperty[]{organization_id, id, code, date, value};
    }

    public ManagementToolsValueModel_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement,
            ManagementToolsValueModel managementToolsValueModel) {
        // A null id is bound as "" rather than NULL, the same way insert and update store a null
        // id.
        databaseStatement.bindString(1, managementToolsValueModel.getId() != null ? managementToolsValueModel.getId() : "");
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement,
            ManagementToolsValueModel managementToolsValueModel, int start) {
        // bindStringOrNull still binds NULL when the organization exists but its id is null, so
        // both cases leave the foreign key empty.
        if (managementToolsValueModel.getOrganization() != null) {
            databaseStatement.bindStringOrNull(start + 1, managementToolsValueModel.getOrganization().getId());
        } else {
            databaseStatement.bindNull(start + 1);
        }
        databaseStatement.bindString(start + 2, managementToolsValueModel.getId() != null ? managementToolsValueModel.getId() : "");
        databaseStatement.bindString(start + 3, managementToolsValueModel.getCode() != null ? managementToolsValueModel.getCode() : "");
        databaseStatement.bindString(start + 4, managementToolsValueModel.getDate() != null ? managementToolsValueModel.getDate() : "");
        // true becomes 1 and false becomes 0, matching the INTEGER column and the getBoolean call
        // on read.
        databaseStatement.bindLong(start + 5, managementToolsValueModel.getValue() ? 1L : 0L);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues,
            ManagementToolsValueModel managementToolsValueModel) {
        if (managementToolsValueModel.getOrganization() != null) {
            contentValues.put("`organization_id`", managementToolsValueModel.getOrganization().getId());
        } else {
            contentValues.putNull("`organization_id`");
        }
        contentValues.put("`id`", managementToolsValueModel.getId() != null ? managementToolsValueModel.getId() : "");
        contentValues.put("`code`", managementToolsValueModel.getCode() != null ? managementToolsValueModel.getCode() : "");
        contentValues.put("`date`", managementToolsValueModel.getDate() != null ? managementToolsValueModel.getDate() : "");
        // ContentValues gets the int 1 or 0 here, the same values the statement paths bind as
        // longs.
        contentValues.put("`value`", managementToolsValueModel.getValue() ? 1 : 0);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement,
            ManagementToolsValueModel managementToolsValueModel) {
        // Six placeholders: 1 to 5 are the SET values in insert column order and 6 is the WHERE
        // key, so `id` is bound at both 2 and 6.
        if (managementToolsValueModel.getOrganization() != null) {
            databaseStatement.bindStringOrNull(1, managementToolsValueModel.getOrganization().getId());
        } else {
            databaseStatement.bindNull(1);
        }
        databaseStatement.bindString(2, managementToolsValueModel.getId() != null ? managementToolsValueModel.getId() : "");
        databaseStatement.bindString(3, managementToolsValueModel.getCode() != null ? managementToolsValueModel.getCode() : "");
        databaseStatement.bindString(4, managementToolsValueModel.getDate() != null ? managementToolsValueModel.getDate() : "");
        databaseStatement.bindLong(5, managementToolsValueModel.getValue() ? 1L : 0L);
        databaseStatement.bindString(6, managementToolsValueModel.getId() != null ? managementToolsValueModel.getId() : "");
    }

    @Override
    public final boolean exists(ManagementToolsValueModel managementToolsValueModel,
            DatabaseWrapper databaseWrapper) {
        return SQLite.selectCountOf().from(ManagementToolsValueModel.class).where(getPrimaryConditionClause(managementToolsValueModel)).hasData(databaseWrapper);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `ManagementToolsValueModel`(`organization_id`,`id`,`code`,`date`,`value`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // The primary key is the text `id`, not `organization_id`, so several rows may point at
        // one organization.
        return "CREATE TABLE IF NOT EXISTS `ManagementToolsValueModel`(`organization_id` TEXT, `id` TEXT, `code` TEXT, `date` TEXT, `value` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`organization_id`) REFERENCES " + FlowManager.getTableName(OrganizationModel.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `ManagementToolsValueModel` WHERE `id`=?";
    }

    @Override
    public final Class<ManagementToolsValueModel> getModelClass() {
        return ManagementToolsValueModel.class;
    }

    @Override
    public final Property getProperty(String columnName) {
        String quotedName;
        quotedName = QueryBuilder.quoteIfNeeded(columnName);
        switch (quotedName) {
            case "`date`": {
                return date;
            }

            case "`id`": {
                return id;
            }

            case "`value`": {
                return value;
            }

            case "`code`": {
                return code;
            }

            case "`organization_id`": {
                return organization_id;
            }
        }
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }

    @Override
    public final String getTableName() {
        return "`ManagementToolsValueModel`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `ManagementToolsValueModel` SET `organization_id`=?,`id`=?,`code`=?,`date`=?,`value`=? WHERE `id`=?";
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor,
            ManagementToolsValueModel managementToolsValueModel) {
        OrganizationModel organization;
        int n = flowCursor.getColumnIndex("organization_id");

        if (n != -1 && !flowCursor.isNull(n)) {
            // Loads the full OrganizationModel row whose id equals the stored value; querySingle
            // yields null when none matches, so an organization id with no matching row reads back
            // as no organization.
            organization = SQLite.select(new IProperty[0]).from(OrganizationModel.class).where(OrganizationModel_Table.id.eq(flowCursor.getString(n))).querySingle();
        } else {
            organization = null;
        }
        managementToolsValueModel.setOrganization(organization);
        managementToolsValueModel.setId(flowCursor.getStringOrDefault("id", ""));
        managementToolsValueModel.setCode(flowCursor.getStringOrDefault("code", ""));
        managementToolsValueModel.setDate(flowCursor.getStringOrDefault("date", ""));
        // Reuses n for the `value` column; a missing or NULL value reads back as false.
        n = flowCursor.getColumnIndex("value");
        if (n != -1 && !flowCursor.isNull(n)) {
            managementToolsValueModel.setValue(flowCursor.getBoolean(n));
        } else {
            managementToolsValueModel.setValue(false);
        }
    }

    @Override
    public final ManagementToolsValueModel newInstance() {
        return new ManagementToolsValueModel();
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(ManagementToolsValueModel managementToolsValueModel) {
        OperatorGroup clause = OperatorGroup.clause();
        // Matches by `id` alone, the only primary key column, and both exists and the delete and
        // update statements key on it.
        clause.and(id.eq(managementToolsValueModel.getId()));
        return clause;
    }
}

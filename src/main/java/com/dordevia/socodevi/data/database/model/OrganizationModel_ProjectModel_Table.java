/*
 * Maps join rows linking a ProjectModel to an OrganizationModel onto a two-column SQLite table
 * whose key is both references together. Writes go through the bind methods, which take the
 * project's code and the organization's id from the referenced objects and bind them at
 * placeholder positions matching the SQL strings above them. Reads go through loadFromCursor,
 * which turns each stored key back into a full object by querying the referenced table.
 * getPrimaryConditionClause builds the two-key filter that exists relies on.
 */
package com.dordevia.socodevi.data.database.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.IConditional;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class OrganizationModel_ProjectModel_Table extends ModelAdapter<OrganizationModel_ProjectModel> {

  /**
   * Filled in by the static block at the end of the class, which runs after the two property
   * fields below are initialized, so the array holds no null entries.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES;

  public static final Property<String> projectModel_code = new Property<String>(OrganizationModel_ProjectModel.class, "projectModel_code");

  public static final Property<String> organizationModel_id = new Property<String>(OrganizationModel_ProjectModel.class, "organizationModel_id");

  public OrganizationModel_ProjectModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<OrganizationModel_ProjectModel> getModelClass() {
    return OrganizationModel_ProjectModel.class;
  }

  @Override
  public final String getTableName() {
    return "`OrganizationModel_ProjectModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final OrganizationModel_ProjectModel newInstance() {
    return new OrganizationModel_ProjectModel();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Adds backticks if they are missing, so both "projectModel_code" and "`projectModel_code`"
    // match the first case; any other name, including a column of another table, throws.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`projectModel_code`":  return projectModel_code;
      case "`organizationModel_id`":  return organizationModel_id;
      default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The first two placeholders set new values and the last two locate the row;
    // bindToUpdateStatement fills all four from the same model, so the row is found by the very
    // values it is being given.
    return "UPDATE `OrganizationModel_ProjectModel` SET `projectModel_code`=?,`organizationModel_id`=? WHERE `projectModel_code`=? AND `organizationModel_id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `OrganizationModel_ProjectModel`(`projectModel_code`,`organizationModel_id`) VALUES (?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `OrganizationModel_ProjectModel` WHERE `projectModel_code`=? AND `organizationModel_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The referenced tables' names are looked up through FlowManager when this string is built, so
    // both models must be registered with the database by then; the composite primary key lets a
    // given project and organization pair be stored only once.
    return "CREATE TABLE IF NOT EXISTS `OrganizationModel_ProjectModel`(`projectModel_code` TEXT, `organizationModel_id` TEXT, PRIMARY KEY(`projectModel_code`, `organizationModel_id`), FOREIGN KEY(`projectModel_code`) REFERENCES " + FlowManager.getTableName(ProjectModel.class) + "(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`organizationModel_id`) REFERENCES " + FlowManager.getTableName(OrganizationModel.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, OrganizationModel_ProjectModel model, int start) {
    // A missing reference binds SQL NULL instead of failing; bindStringOrNull also binds NULL when
    // the referenced object's own key is null.
    if (model.projectModel != null) {
      statement.bindStringOrNull(1 + start, model.projectModel.getCode());
    } else {
      statement.bindNull(1 + start);
    }
    if (model.organizationModel != null) {
      statement.bindStringOrNull(2 + start, model.organizationModel.getId());
    } else {
      statement.bindNull(2 + start);
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, OrganizationModel_ProjectModel model) {
    if (model.projectModel != null) {
      statement.bindStringOrNull(1, model.projectModel.getCode());
    } else {
      statement.bindNull(1);
    }
    if (model.organizationModel != null) {
      statement.bindStringOrNull(2, model.organizationModel.getId());
    } else {
      statement.bindNull(2);
    }
    // Positions 3 and 4 repeat the key for the WHERE part of the update query.
    if (model.projectModel != null) {
      statement.bindStringOrNull(3, model.projectModel.getCode());
    } else {
      statement.bindNull(3);
    }
    if (model.organizationModel != null) {
      statement.bindStringOrNull(4, model.organizationModel.getId());
    } else {
      statement.bindNull(4);
    }
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      OrganizationModel_ProjectModel model) {
    if (model.projectModel != null) {
      statement.bindStringOrNull(1, model.projectModel.getCode());
    } else {
      statement.bindNull(1);
    }
    if (model.organizationModel != null) {
      statement.bindStringOrNull(2, model.organizationModel.getId());
    } else {
      statement.bindNull(2);
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues values, OrganizationModel_ProjectModel model) {
    // Keys carry backticks to match the quoted column names used in the SQL strings.
    if (model.projectModel != null) {
      values.put("`projectModel_code`", model.projectModel.getCode());
    } else {
      values.putNull("`projectModel_code`");
    }
    if (model.organizationModel != null) {
      values.put("`organizationModel_id`", model.organizationModel.getId());
    } else {
      values.putNull("`organizationModel_id`");
    }
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, OrganizationModel_ProjectModel model) {
    // getColumnIndex gives -1 when the cursor lacks the column, as with a partial projection; that
    // case and a NULL value both leave the reference null.
    int __index_projectModel_code = cursor.getColumnIndex("projectModel_code");
    if (__index_projectModel_code != -1 && !cursor.isNull(__index_projectModel_code)) {
      // Costs one extra query per loaded row for each reference; if no ProjectModel has that code,
      // querySingle yields null and the link is null after loading.
      model.projectModel = SQLite.select()
      .from(ProjectModel.class)
      .where()
      .and(ProjectModel_Table.code.eq(cursor.getString(__index_projectModel_code)))
      .querySingle();
    } else {
      model.projectModel = null;
    }
    int __index_organizationModel_id = cursor.getColumnIndex("organizationModel_id");
    if (__index_organizationModel_id != -1 && !cursor.isNull(__index_organizationModel_id)) {
      model.organizationModel = SQLite.select()
      .from(OrganizationModel.class)
      .where()
      .and(OrganizationModel_Table.id.eq(cursor.getString(__index_organizationModel_id)))
      .querySingle();
    } else {
      model.organizationModel = null;
    }
  }

  @Override
  public final boolean exists(OrganizationModel_ProjectModel model, DatabaseWrapper wrapper) {
    // Counts rows matching this model's two-part key and returns true when a matching row is
    // found.
    return SQLite.selectCountOf()
    .from(OrganizationModel_ProjectModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(OrganizationModel_ProjectModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    // A missing reference falls back to an equality against null, so the clause always carries two
    // conditions, one per key column.
    if (model.projectModel != null) {
      clause.and(projectModel_code.eq(model.projectModel.getCode()));
    } else {
      clause.and(projectModel_code.eq((IConditional) null));
    }
    if (model.organizationModel != null) {
      clause.and(organizationModel_id.eq(model.organizationModel.getId()));
    } else {
      clause.and(organizationModel_id.eq((IConditional) null));
    }
    return clause;
  }

  static {
    ALL_COLUMN_PROPERTIES = new IProperty[]{
      projectModel_code,organizationModel_id};
  }
}

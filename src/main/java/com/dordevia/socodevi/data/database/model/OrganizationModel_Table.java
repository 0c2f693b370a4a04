/*
 * Maps OrganizationModel objects, an id with a label, onto a two-column SQLite table keyed by id.
 * Bind methods copy the getters' values into placeholder positions matching the insert, update and
 * delete SQL above them, and loadFromCursor writes cursor values back through the setters. Each
 * bind method and bindToInsertValues replaces a null string with an empty one, and reads give an
 * empty string for a missing or NULL column, so a null label saved and reloaded comes back as "".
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

public final class OrganizationModel_Table extends ModelAdapter<OrganizationModel> {

  /**
   * Primary Key
   */
  public static final Property<String> id = new Property<String>(OrganizationModel.class, "id");

  public static final Property<String> label = new Property<String>(OrganizationModel.class, "label");

  /**
   * Listed in column order, matching the positions of the insert statement's placeholders.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,label};

  public OrganizationModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<OrganizationModel> getModelClass() {
    return OrganizationModel.class;
  }

  @Override
  public final String getTableName() {
    return "`OrganizationModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final OrganizationModel newInstance() {
    return new OrganizationModel();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Adds backticks if missing, so "label" and "`label`" both resolve; unknown names throw.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`id`":  return id;
      case "`label`":  return label;
      default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The third placeholder takes the same id as the first, so the update finds the row by the id
    // it writes.
    return "UPDATE `OrganizationModel` SET `id`=?,`label`=? WHERE `id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `OrganizationModel`(`id`,`label`) VALUES (?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `OrganizationModel` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // id is the TEXT column that organizationModel_id in the join table references.
    return "CREATE TABLE IF NOT EXISTS `OrganizationModel`(`id` TEXT, `label` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, OrganizationModel model,
      int start) {
    if (model.getId() != null) {
      statement.bindString(1 + start, model.getId());
    } else {
      // A null id is written as an empty string rather than SQL NULL.
      statement.bindString(1 + start, "");
    }
    if (model.getLabel() != null) {
      statement.bindString(2 + start, model.getLabel());
    } else {
      statement.bindString(2 + start, "");
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, OrganizationModel model) {
    if (model.getId() != null) {
      statement.bindString(1, model.getId());
    } else {
      statement.bindString(1, "");
    }
    if (model.getLabel() != null) {
      statement.bindString(2, model.getLabel());
    } else {
      statement.bindString(2, "");
    }
    // Position 3 repeats the id for the WHERE clause.
    if (model.getId() != null) {
      statement.bindString(3, model.getId());
    } else {
      statement.bindString(3, "");
    }
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, OrganizationModel model) {
    if (model.getId() != null) {
      statement.bindString(1, model.getId());
    } else {
      statement.bindString(1, "");
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues values, OrganizationModel model) {
    if (model.getId() != null) {
      values.put("`id`", model.getId());
    } else {
      values.put("`id`", "");
    }
    if (model.getLabel() != null) {
      values.put("`label`", model.getLabel());
    } else {
      values.put("`label`", "");
    }
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, OrganizationModel model) {
    // getStringOrDefault returns the given "" when the column is absent or NULL, mirroring the
    // write side.
    model.setId(cursor.getStringOrDefault("id", ""));
    model.setLabel(cursor.getStringOrDefault("label", ""));
  }

  @Override
  public final boolean exists(OrganizationModel model, DatabaseWrapper wrapper) {
    // Returns true when a row with this model's id is found.
    return SQLite.selectCountOf()
    .from(OrganizationModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(OrganizationModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Uses getId as it is, whereas the bind methods turn a null id into "".
    clause.and(id.eq(model.getId()));
    return clause;
  }
}

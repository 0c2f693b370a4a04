/*
 * Maps ParticipantModelDb objects, an INTEGER id with a name, onto a two-column SQLite table.
 * Insert, update and delete bindings fill placeholders in the order of the SQL strings above them,
 * loadFromCursor copies values back through the setters, and getPrimaryConditionClause supplies
 * the id filter used by exists. The id is bound as a long in every write; a null name is written
 * as an empty string and read back as one.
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

public final class ParticipantModelDb_Table extends ModelAdapter<ParticipantModelDb> {

  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(ParticipantModelDb.class, "id");

  public static final Property<String> name = new Property<String>(ParticipantModelDb.class, "name");

  /**
   * Order matches the insert statement, id first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,name};

  public ParticipantModelDb_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ParticipantModelDb> getModelClass() {
    return ParticipantModelDb.class;
  }

  @Override
  public final String getTableName() {
    return "`ParticipantModelDb`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final ParticipantModelDb newInstance() {
    return new ParticipantModelDb();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Adds backticks if missing, so "id" and "`id`" both match; unknown names throw.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`id`":  return id;
      // The local variable name hides the static property of the same name here, so the property
      // is reached through the class name.
      case "`name`":  return ParticipantModelDb_Table.name;
      default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The WHERE placeholder gets the same id as the SET one, so the row is located by the id being
    // written.
    return "UPDATE `ParticipantModelDb` SET `id`=?,`name`=? WHERE `id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ParticipantModelDb`(`id`,`name`) VALUES (?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ParticipantModelDb` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Declared INTEGER with a single-column primary key, so SQLite uses id as the table's rowid.
    return "CREATE TABLE IF NOT EXISTS `ParticipantModelDb`(`id` INTEGER, `name` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ParticipantModelDb model,
      int start) {
    // start offsets the placeholders: with start 0 the id goes to 1 and the name to 2.
    statement.bindLong(1 + start, model.getId());
    if (model.getName() != null) {
      statement.bindString(2 + start, model.getName());
    } else {
      statement.bindString(2 + start, "");
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ParticipantModelDb model) {
    statement.bindLong(1, model.getId());
    if (model.getName() != null) {
      statement.bindString(2, model.getName());
    } else {
      statement.bindString(2, "");
    }
    // Position 3 repeats the id for the WHERE clause.
    statement.bindLong(3, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ParticipantModelDb model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ParticipantModelDb model) {
    values.put("`id`", model.getId());
    if (model.getName() != null) {
      values.put("`name`", model.getName());
    } else {
      values.put("`name`", "");
    }
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ParticipantModelDb model) {
    // getLongOrDefault gives 0 when the column is missing or NULL, and getStringOrDefault gives ""
    // for the name.
    model.setId(cursor.getLongOrDefault("id"));
    model.setName(cursor.getStringOrDefault("name", ""));
  }

  @Override
  public final boolean exists(ParticipantModelDb model, DatabaseWrapper wrapper) {
    // Returns true when a row with this id is found.
    return SQLite.selectCountOf()
    .from(ParticipantModelDb.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ParticipantModelDb model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}

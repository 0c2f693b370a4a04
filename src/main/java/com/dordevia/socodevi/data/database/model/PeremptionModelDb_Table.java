/*
 * Maps PeremptionModelDb objects, a TEXT id with a numeric time, onto a two-column SQLite table
 * keyed by id. The bind methods and bindToInsertValues write the getters' values into positions
 * matching the SQL strings above them, loadFromCursor restores them through the setters, and
 * getPrimaryConditionClause gives the id filter that exists uses. A null id is written as an empty
 * string and time is always bound as a long; on read a missing or NULL id becomes "" and a missing
 * or NULL time becomes 0.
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

public final class PeremptionModelDb_Table extends ModelAdapter<PeremptionModelDb> {

  /**
   * Primary Key
   */
  public static final Property<String> id = new Property<String>(PeremptionModelDb.class, "id");

  public static final Property<Long> time = new Property<Long>(PeremptionModelDb.class, "time");

  /**
   * Order matches the insert statement, id first and time second.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,time};

  public PeremptionModelDb_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<PeremptionModelDb> getModelClass() {
    return PeremptionModelDb.class;
  }

  @Override
  public final String getTableName() {
    return "`PeremptionModelDb`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final PeremptionModelDb newInstance() {
    return new PeremptionModelDb();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Adds backticks if missing, so "time" and "`time`" both match; unknown names throw.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`id`":  return id;
      case "`time`":  return time;
      default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The WHERE placeholder takes the same id as the SET one, so the row is found by the id it
    // writes.
    return "UPDATE `PeremptionModelDb` SET `id`=?,`time`=? WHERE `id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `PeremptionModelDb`(`id`,`time`) VALUES (?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `PeremptionModelDb` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // SQLite INTEGER holds 64-bit values, so the long time fits without loss.
    return "CREATE TABLE IF NOT EXISTS `PeremptionModelDb`(`id` TEXT, `time` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, PeremptionModelDb model,
      int start) {
    // start offsets the placeholders: with start 0 the id is bound at 1 and the time at 2.
    if (model.getId() != null) {
      statement.bindString(1 + start, model.getId());
    } else {
      statement.bindString(1 + start, "");
    }
    // Bound with no null check, unlike the id.
    statement.bindLong(2 + start, model.getTime());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, PeremptionModelDb model) {
    if (model.getId() != null) {
      statement.bindString(1, model.getId());
    } else {
      statement.bindString(1, "");
    }
    statement.bindLong(2, model.getTime());
    // Position 3 repeats the id for the WHERE clause.
    if (model.getId() != null) {
      statement.bindString(3, model.getId());
    } else {
      statement.bindString(3, "");
    }
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, PeremptionModelDb model) {
    if (model.getId() != null) {
      statement.bindString(1, model.getId());
    } else {
      statement.bindString(1, "");
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues values, PeremptionModelDb model) {
    if (model.getId() != null) {
      values.put("`id`", model.getId());
    } else {
      values.put("`id`", "");
    }
    values.put("`time`", model.getTime());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, PeremptionModelDb model) {
    // getStringOrDefault gives "" and getLongOrDefault gives 0 when the column is missing or NULL.
    model.setId(cursor.getStringOrDefault("id", ""));
    model.setTime(cursor.getLongOrDefault("time"));
  }

  @Override
  public final boolean exists(PeremptionModelDb model, DatabaseWrapper wrapper) {
    // Returns true when a row with this model's id is found.
    return SQLite.selectCountOf()
    .from(PeremptionModelDb.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(PeremptionModelDb model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Uses getId as it is, whereas the bind methods turn a null id into "".
    clause.and(id.eq(model.getId()));
    return clause;
  }
}

/*
 * Maps ActionRegisterModel objects to the SQLite table `ActionRegisterModel` for DBFlow. The table
 * has an autoincrement id, a timestamp stored through the shared Date converter, and a foreign key
 * to RegisterModelDb. The bind methods write columns by position in the order id, timestamp,
 * registerModelDb_id, and the insert, compiled-insert and update query strings must keep that
 * order. loadFromCursor reads a row back and loads the referenced RegisterModelDb row in full with
 * an extra query, rather than setting only its key.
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

public final class ActionRegisterModel_Table extends ModelAdapter<ActionRegisterModel> {

  public static final Property<Long> id = new Property<Long>(ActionRegisterModel.class, "id");

  /**
   * The converter is fetched at each use from the adapter instance FlowManager holds for the model
   * class, since the static field exists before that instance.
   */
  public static final TypeConvertedProperty<Long, Date> timestamp = new TypeConvertedProperty<Long, Date>(ActionRegisterModel.class, "timestamp", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        Class<?> modelClass) {
      return ((ActionRegisterModel_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
    }
  });

  public static final Property<Long> registerModelDb_id = new Property<Long>(ActionRegisterModel.class, "registerModelDb_id");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id,timestamp,registerModelDb_id};

  private final DateConverter global_typeConverterDateConverter;

  /**
   * The Date converter comes from the DatabaseHolder's registration for Date, so this table stores
   * dates the same way as other tables using that holder.
   */
  public ActionRegisterModel_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ActionRegisterModel model) {
    // Adds the id ahead of the non-id columns, so these ContentValues keep an existing key.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement,
      ActionRegisterModel model) {
    sqLiteStatement.bindLong(1, model.getId());
  }

  /**
   * Binds timestamp at start+1 and the foreign key at start+2. Start 0 fills the two placeholders
   * of the plain insert, and start 1, passed by bindToStatement, places them after the id in the
   * compiled insert.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement,
      ActionRegisterModel model, int start) {
    sqLiteStatement.bindNumberOrNull(1 + start, model.getTimestamp() != null ? global_typeConverterDateConverter.getDBValue(model.getTimestamp()) : null);
    // Only the related row's id is stored; a missing RegisterModelDb is bound as NULL.
    if (model.getRegisterModelDb() != null) {
      sqLiteStatement.bindLong(2 + start, model.getRegisterModelDb().getId());
    } else {
      sqLiteStatement.bindNull(2 + start);
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ActionRegisterModel model) {
    values.put("`timestamp`", model.getTimestamp() != null ? global_typeConverterDateConverter.getDBValue(model.getTimestamp()) : null);
    if (model.getRegisterModelDb() != null) {
      values.put("`registerModelDb_id`", model.getRegisterModelDb().getId());
    } else {
      values.putNull("`registerModelDb_id`");
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, ActionRegisterModel model) {
    sqLiteStatement.bindLong(1, model.getId());
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement,
      ActionRegisterModel model) {
    // The id is bound at 1 for the SET clause and again at 4 for the WHERE clause, so the row
    // keeps its key.
    sqLiteStatement.bindLong(1, model.getId());
    sqLiteStatement.bindNumberOrNull(2, model.getTimestamp() != null ? global_typeConverterDateConverter.getDBValue(model.getTimestamp()) : null);
    if (model.getRegisterModelDb() != null) {
      sqLiteStatement.bindLong(3, model.getRegisterModelDb().getId());
    } else {
      sqLiteStatement.bindNull(3);
    }
    sqLiteStatement.bindLong(4, model.getId());
  }

  @Override
  public final ModelSaver<ActionRegisterModel> createSingleModelSaver() {
    return new AutoIncrementModelSaver<ActionRegisterModel>();
  }

  @Override
  public final boolean exists(ActionRegisterModel model, DatabaseWrapper databaseWrapper) {
    // Ids of 0 or less are treated as unsaved and return false without running the count query.
    return model.getId() > 0 && SQLite.selectCountOf()
        .from(ActionRegisterModel.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final Number getAutoIncrementingId(ActionRegisterModel model) {
    return model.getId();
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ActionRegisterModel`(`id`,`timestamp`,`registerModelDb_id`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The referenced table name is resolved through FlowManager. NO ACTION on update and delete
    // means changes to the RegisterModelDb row are not cascaded here.
    return "CREATE TABLE IF NOT EXISTS `ActionRegisterModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER, `registerModelDb_id` INTEGER, FOREIGN KEY(`registerModelDb_id`) REFERENCES " + FlowManager.getTableName(RegisterModelDb.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ActionRegisterModel` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ActionRegisterModel`(`timestamp`,`registerModelDb_id`) VALUES (?,?)";
  }

  @Override
  public final Class<ActionRegisterModel> getModelClass() {
    return ActionRegisterModel.class;
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ActionRegisterModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting first lets both a bare and a backtick-quoted column name match. Unknown names throw.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`timestamp`": {
        return timestamp;
      }
      case "`registerModelDb_id`": {
        return registerModelDb_id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final String getTableName() {
    return "`ActionRegisterModel`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ActionRegisterModel` SET `id`=?,`timestamp`=?,`registerModelDb_id`=? WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ActionRegisterModel model) {
    model.setId(cursor.getLongOrDefault("id"));
    int index_timestamp = cursor.getColumnIndex("timestamp");
    // A missing or null timestamp leaves the model's existing value in place.
    if(index_timestamp != -1 && !cursor.isNull(index_timestamp)) {
      model.setTimestamp(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_timestamp)));
    }
    int index_registerModelDb_id = cursor.getColumnIndex("registerModelDb_id");
    if(index_registerModelDb_id != -1 && !cursor.isNull(index_registerModelDb_id)) {
      // Runs one extra select per loaded row to fetch the full RegisterModelDb by id. querySingle
      // yields null when no row has that id, so the relation can end up null even though the
      // column holds a value.
      model.setRegisterModelDb(SQLite.select()
      .from(RegisterModelDb.class).where()
        .and(RegisterModelDb_Table.id.eq(cursor.getLong(index_registerModelDb_id)))
      .querySingle());
    } else {
      model.setRegisterModelDb(null);
    }
  }

  @Override
  public final ActionRegisterModel newInstance() {
    return new ActionRegisterModel();
  }

  @Override
  public final void updateAutoIncrement(ActionRegisterModel model, Number id) {
    // Receives the key generated on insert and stores it as a long on the model.
    model.setId(id.longValue());
  }
}

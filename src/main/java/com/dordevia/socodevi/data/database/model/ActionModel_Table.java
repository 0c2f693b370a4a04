/*
 * Maps ActionModel objects to and from the SQLite table `ActionModel` for DBFlow. Static Property
 * fields name each column for building queries. The bind methods copy a model's fields into SQL
 * statements or ContentValues in a fixed column order, and loadFromCursor copies a row back into a
 * model. Values are bound by position, so the column order type, timestamp, isDraft, formData,
 * validationFormId, entity_localId, group_id, validationFormModel_id must stay the same across the
 * insert, compiled-insert and update query strings and the bind methods. The two type converters
 * live on the adapter instance, and the static properties reach them through FlowManager.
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

public final class ActionModel_Table extends ModelAdapter<ActionModel> {

  public static final Property<Long> id = new Property<Long>(ActionModel.class, "id");

  /**
   * The converter is not captured here but fetched at each use from the adapter FlowManager has
   * registered for the model class, because the static field exists before any adapter instance or
   * its converter fields.
   */
  public static final TypeConvertedProperty<String, ActionModel.ActionType> type = new TypeConvertedProperty<String, ActionModel.ActionType>(ActionModel.class, "type", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        Class<?> modelClass) {
      return ((ActionModel_Table)FlowManager.getInstanceAdapter(modelClass)).typeConverterActionConverter;
    }
  });

  public static final TypeConvertedProperty<Long, Date> timestamp = new TypeConvertedProperty<Long, Date>(ActionModel.class, "timestamp", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        Class<?> modelClass) {
      return ((ActionModel_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
    }
  });

  public static final Property<Boolean> isDraft = new Property<Boolean>(ActionModel.class, "isDraft");

  public static final Property<String> formData = new Property<String>(ActionModel.class, "formData");

  public static final Property<String> validationFormId = new Property<String>(ActionModel.class, "validationFormId");

  public static final Property<Long> entity_localId = new Property<Long>(ActionModel.class, "entity_localId");

  public static final Property<Long> group_id = new Property<Long>(ActionModel.class, "group_id");

  public static final Property<Long> validationFormModel_id = new Property<Long>(ActionModel.class, "validationFormModel_id");

  /**
   * Kept in the table's column order; getAllColumnProperties returns this array when every column
   * is selected.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id,type,timestamp,isDraft,formData,validationFormId,entity_localId,group_id,validationFormModel_id};

  private final ActionConverter typeConverterActionConverter;

  private final DateConverter global_typeConverterDateConverter;

  /**
   * The Date converter is the one registered in the DatabaseHolder for Date, shared with any table
   * using it, while the ActionConverter is a new instance owned by this adapter.
   */
  public ActionModel_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    typeConverterActionConverter = new ActionConverter();
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ActionModel model) {
    // Unlike bindToInsertValues alone, this adds the id, so ContentValues built here keep an
    // existing primary key.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, ActionModel model) {
    // Binds only the id, which fills the single placeholder in getDeleteStatementQuery.
    sqLiteStatement.bindLong(1, model.getId());
  }

  /**
   * Binds the eight non-id columns at positions start+1 through start+8. With start 0 they fill
   * the eight placeholders of getInsertStatementQuery. With start 1, passed by bindToStatement,
   * they follow the id in getCompiledStatementQuery.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, ActionModel model,
      int start) {
    // A null type or timestamp is bound as SQL NULL and is never passed to its converter.
    sqLiteStatement.bindStringOrNull(1 + start, model.getType() != null ? typeConverterActionConverter.getDBValue(model.getType()) : null);
    sqLiteStatement.bindNumberOrNull(2 + start, model.getTimestamp() != null ? global_typeConverterDateConverter.getDBValue(model.getTimestamp()) : null);
    // The flag is stored as integer 1 or 0, which loadFromCursor reads back with getBoolean.
    sqLiteStatement.bindLong(3 + start, model.isDraft() ? 1L : 0L);
    sqLiteStatement.bindStringOrNull(4 + start, model.getFormData());
    sqLiteStatement.bindStringOrNull(5 + start, model.getValidationFormId());
    // For each related model only its key is stored: the entity's localId, the group's id and the
    // form's id. A missing relation becomes NULL in its foreign-key column.
    if (model.getEntity() != null) {
      sqLiteStatement.bindLong(6 + start, model.getEntity().getLocalId());
    } else {
      sqLiteStatement.bindNull(6 + start);
    }
    if (model.getGroup() != null) {
      sqLiteStatement.bindLong(7 + start, model.getGroup().getId());
    } else {
      sqLiteStatement.bindNull(7 + start);
    }
    if (model.getValidationFormModel() != null) {
      sqLiteStatement.bindLong(8 + start, model.getValidationFormModel().getId());
    } else {
      sqLiteStatement.bindNull(8 + start);
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ActionModel model) {
    // Keys are the backtick-quoted column names, and the id is left out so that inserts built from
    // these values let SQLite assign it.
    values.put("`type`", model.getType() != null ? typeConverterActionConverter.getDBValue(model.getType()) : null);
    values.put("`timestamp`", model.getTimestamp() != null ? global_typeConverterDateConverter.getDBValue(model.getTimestamp()) : null);
    values.put("`isDraft`", model.isDraft() ? 1 : 0);
    values.put("`formData`", model.getFormData());
    values.put("`validationFormId`", model.getValidationFormId());
    if (model.getEntity() != null) {
      values.put("`entity_localId`", model.getEntity().getLocalId());
    } else {
      values.putNull("`entity_localId`");
    }
    if (model.getGroup() != null) {
      values.put("`group_id`", model.getGroup().getId());
    } else {
      values.putNull("`group_id`");
    }
    if (model.getValidationFormModel() != null) {
      values.put("`validationFormModel_id`", model.getValidationFormModel().getId());
    } else {
      values.putNull("`validationFormModel_id`");
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, ActionModel model) {
    // Fills the nine placeholders of the compiled insert: the id at position 1, then the other
    // columns shifted by one through the start offset.
    sqLiteStatement.bindLong(1, model.getId());
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, ActionModel model) {
    // The id is bound twice, at 1 for SET `id`=? and at 10 for WHERE `id`=?, so the update
    // rewrites the row with the same key. Positions 2 to 9 repeat the insert column order written
    // out by hand, so a new column has to be added here as well as in bindToInsertStatement.
    sqLiteStatement.bindLong(1, model.getId());
    sqLiteStatement.bindStringOrNull(2, model.getType() != null ? typeConverterActionConverter.getDBValue(model.getType()) : null);
    sqLiteStatement.bindNumberOrNull(3, model.getTimestamp() != null ? global_typeConverterDateConverter.getDBValue(model.getTimestamp()) : null);
    sqLiteStatement.bindLong(4, model.isDraft() ? 1L : 0L);
    sqLiteStatement.bindStringOrNull(5, model.getFormData());
    sqLiteStatement.bindStringOrNull(6, model.getValidationFormId());
    if (model.getEntity() != null) {
      sqLiteStatement.bindLong(7, model.getEntity().getLocalId());
    } else {
      sqLiteStatement.bindNull(7);
    }
    if (model.getGroup() != null) {
      sqLiteStatement.bindLong(8, model.getGroup().getId());
    } else {
      sqLiteStatement.bindNull(8);
    }
    if (model.getValidationFormModel() != null) {
      sqLiteStatement.bindLong(9, model.getValidationFormModel().getId());
    } else {
      sqLiteStatement.bindNull(9);
    }
    sqLiteStatement.bindLong(10, model.getId());
  }

  @Override
  public final ModelSaver<ActionModel> createSingleModelSaver() {
    // The autoincrement saver lets inserts omit the id and then writes the generated key onto the
    // model through updateAutoIncrement.
    return new AutoIncrementModelSaver<ActionModel>();
  }

  @Override
  public final boolean exists(ActionModel model, DatabaseWrapper databaseWrapper) {
    // An id of 0 or less is taken as never saved and returns false without touching the database.
    // Otherwise a count query on the primary key decides; for example, id 5 with no matching row
    // gives false.
    return model.getId() > 0 && SQLite.selectCountOf()
        .from(ActionModel.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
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
  public final Number getAutoIncrementingId(ActionModel model) {
    return model.getId();
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ActionModel`(`id`,`type`,`timestamp`,`isDraft`,`formData`,`validationFormId`,`entity_localId`,`group_id`,`validationFormModel_id`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The foreign-key target tables are named through FlowManager when the query is built. ON
    // UPDATE and ON DELETE NO ACTION mean changes to the referenced rows are not cascaded into
    // this table.
    return "CREATE TABLE IF NOT EXISTS `ActionModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `timestamp` INTEGER, `isDraft` INTEGER, `formData` TEXT, `validationFormId` TEXT, `entity_localId` INTEGER, `group_id` INTEGER, `validationFormModel_id` INTEGER, FOREIGN KEY(`entity_localId`) REFERENCES " + FlowManager.getTableName(EntityModelDb.class) + "(`localId`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`group_id`) REFERENCES " + FlowManager.getTableName(GroupModel.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`validationFormModel_id`) REFERENCES " + FlowManager.getTableName(ValidationFormModel.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ActionModel` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // The id column is absent here so SQLite assigns it; the compiled insert above is the variant
    // that writes an explicit id.
    return "INSERT INTO `ActionModel`(`type`,`timestamp`,`isDraft`,`formData`,`validationFormId`,`entity_localId`,`group_id`,`validationFormModel_id`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final Class<ActionModel> getModelClass() {
    return ActionModel.class;
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ActionModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting first lets both id and `id` match the backtick-quoted case labels. Any other name,
    // including a column of another table, throws.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`type`": {
        return type;
      }
      case "`timestamp`": {
        return timestamp;
      }
      case "`isDraft`": {
        return isDraft;
      }
      case "`formData`": {
        return formData;
      }
      case "`validationFormId`": {
        return validationFormId;
      }
      case "`entity_localId`": {
        return entity_localId;
      }
      case "`group_id`": {
        return group_id;
      }
      case "`validationFormModel_id`": {
        return validationFormModel_id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final String getTableName() {
    return "`ActionModel`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ActionModel` SET `id`=?,`type`=?,`timestamp`=?,`isDraft`=?,`formData`=?,`validationFormId`=?,`entity_localId`=?,`group_id`=?,`validationFormModel_id`=? WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ActionModel model) {
    // getLongOrDefault falls back to the default instead of failing when the column is missing or
    // null.
    model.setId(cursor.getLongOrDefault("id"));
    int index_type = cursor.getColumnIndex("type");
    // A missing or null type column still calls the converter, with null, so the model's type
    // becomes whatever the converter returns for null.
    if(index_type != -1 && !cursor.isNull(index_type)) {
      model.setType(typeConverterActionConverter.getModelValue(cursor.getString(index_type)));
    } else {
      model.setType(typeConverterActionConverter.getModelValue(null));
    }
    int index_timestamp = cursor.getColumnIndex("timestamp");
    // Unlike type, a missing or null timestamp leaves the model's current timestamp unchanged.
    if(index_timestamp != -1 && !cursor.isNull(index_timestamp)) {
      model.setTimestamp(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_timestamp)));
    }
    int index_isDraft = cursor.getColumnIndex("isDraft");
    if(index_isDraft != -1 && !cursor.isNull(index_isDraft)) {
      model.setDraft(cursor.getBoolean(index_isDraft));
    } else {
      // A missing or null flag reads as not a draft.
      model.setDraft(false);
    }
    model.setFormData(cursor.getStringOrDefault("formData"));
    model.setValidationFormId(cursor.getStringOrDefault("validationFormId"));
    int index_entity_localId = cursor.getColumnIndex("entity_localId");
    // Each relation is rebuilt as a new object holding only its key, and its other fields are not
    // loaded. A caller that needs the full entity, group or form must load it separately. A NULL
    // key sets the relation to null.
    if(index_entity_localId != -1 && !cursor.isNull(index_entity_localId)) {
      model.setEntity(new EntityModelDb());
      model.getEntity().setLocalId(cursor.getLong(index_entity_localId));
    } else {
      model.setEntity(null);
    }
    int index_group_id = cursor.getColumnIndex("group_id");
    if(index_group_id != -1 && !cursor.isNull(index_group_id)) {
      model.setGroup(new GroupModel());
      model.getGroup().setId(cursor.getLong(index_group_id));
    } else {
      model.setGroup(null);
    }
    int index_validationFormModel_id = cursor.getColumnIndex("validationFormModel_id");
    if(index_validationFormModel_id != -1 && !cursor.isNull(index_validationFormModel_id)) {
      model.setValidationFormModel(new ValidationFormModel());
      model.getValidationFormModel().setId(cursor.getLong(index_validationFormModel_id));
    } else {
      model.setValidationFormModel(null);
    }
  }

  @Override
  public final ActionModel newInstance() {
    return new ActionModel();
  }

  @Override
  public final void updateAutoIncrement(ActionModel model, Number id) {
    // Receives the key generated on insert as a Number and narrows it to long.
    model.setId(id.longValue());
  }
}

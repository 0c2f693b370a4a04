/*
 * Maps ValidationFormModel objects to and from the ValidationFormModel SQLite table for DBFlow. It
 * supplies the SQL strings, binds model fields to statement placeholders in the same column order
 * as those strings, and rebuilds models from cursor rows. The auto-incremented id column is the
 * primary key used for delete, update and exists checks. The entity and group references are
 * stored as foreign-key columns holding the referenced row's localId and id, and SQL NULL is
 * stored when a reference is absent.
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
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class ValidationFormModel_Table extends ModelAdapter<ValidationFormModel> {
  public static final Property<Long> id = new Property<Long>(ValidationFormModel.class, "id");

  public static final Property<String> formData = new Property<String>(ValidationFormModel.class, "formData");

  public static final Property<String> formId = new Property<String>(ValidationFormModel.class, "formId");

  public static final Property<Long> entity_localId = new Property<Long>(ValidationFormModel.class, "entity_localId");

  public static final Property<Long> group_id = new Property<Long>(ValidationFormModel.class, "group_id");

  /**
   * Lists the columns in the same order as the creation query and the full five-column insert
   * query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,formData,formId,entity_localId,group_id};

  public ValidationFormModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, ValidationFormModel model) {
    // Unlike bindToInsertValues, this also writes the id, so the resulting values carry the
    // primary key.
    contentValues.put("`id`", model.getId());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement databaseStatement,
      ValidationFormModel model) {
    // Index 1 matches the single placeholder in getDeleteStatementQuery.
    databaseStatement.bindLong(1, model.getId());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement databaseStatement,
      ValidationFormModel model, int start) {
    // Placeholders are offset by start. With start 0 this fills the four slots of
    // getInsertStatementQuery; with start 1, from bindToStatement, it fills slots 2 to 5 after the
    // id.
    databaseStatement.bindStringOrNull(1 + start, model.getFormData());
    databaseStatement.bindStringOrNull(2 + start, model.getFormId());
    // Only the referenced entity's localId is stored, and a missing entity binds NULL instead of
    // dereferencing null.
    if (model.getEntity() != null) {
      databaseStatement.bindLong(3 + start, model.getEntity().getLocalId());
    } else {
      databaseStatement.bindNull(3 + start);
    }

    if (model.getGroup() != null) {
      databaseStatement.bindLong(4 + start, model.getGroup().getId());
    } else {
      databaseStatement.bindNull(4 + start);
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, ValidationFormModel model) {
    contentValues.put("`formData`", model.getFormData());
    contentValues.put("`formId`", model.getFormId());
    if (model.getEntity() != null) {
      contentValues.put("`entity_localId`", model.getEntity().getLocalId());
    } else {
      contentValues.putNull("`entity_localId`");
    }

    if (model.getGroup() != null) {
      contentValues.put("`group_id`", model.getGroup().getId());
    } else {
      contentValues.putNull("`group_id`");
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement databaseStatement,
      ValidationFormModel model) {
    // Fills the five-placeholder getCompiledStatementQuery, which names id explicitly. It binds id
    // at 1 and reuses the insert binding shifted by one.
    databaseStatement.bindLong(1, model.getId());
    bindToInsertStatement(databaseStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement databaseStatement,
      ValidationFormModel model) {
    // Positions follow getUpdateStatementQuery: id at 1 for the SET clause, the four data columns
    // at 2 to 5, and id again at 6 for the WHERE clause.
    databaseStatement.bindLong(1, model.getId());
    databaseStatement.bindStringOrNull(2, model.getFormData());
    databaseStatement.bindStringOrNull(3, model.getFormId());
    if (model.getEntity() != null) {
      databaseStatement.bindLong(4, model.getEntity().getLocalId());
    } else {
      databaseStatement.bindNull(4);
    }

    if (model.getGroup() != null) {
      databaseStatement.bindLong(5, model.getGroup().getId());
    } else {
      databaseStatement.bindNull(5);
    }

    databaseStatement.bindLong(6, model.getId());
  }

  @Override
  public final ModelSaver<ValidationFormModel> createSingleModelSaver() {
    return new AutoIncrementModelSaver<ValidationFormModel>();
  }

  @Override
  public final boolean exists(ValidationFormModel model, DatabaseWrapper wrapper) {
    // A model with an id of 0 or below is reported as absent without any query. Otherwise a count
    // query on the primary key decides.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(ValidationFormModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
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
  public final Number getAutoIncrementingId(ValidationFormModel model) {
    // Returns the current id, which updateAutoIncrement overwrites with the id it is given.
    return model.getId();
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ValidationFormModel`(`id`,`formData`,`formId`,`entity_localId`,`group_id`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Referenced table names are resolved through FlowManager each time this is called. Because
    // both foreign keys use NO ACTION, changes to referenced rows are not cascaded into this
    // table.
    return "CREATE TABLE IF NOT EXISTS `ValidationFormModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `formData` TEXT, `formId` TEXT, `entity_localId` INTEGER, `group_id` INTEGER, FOREIGN KEY(`entity_localId`) REFERENCES "
     + FlowManager.getTableName(EntityModelDb.class) + "(`localId`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`group_id`) REFERENCES "
     + FlowManager.getTableName(GroupModel.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ValidationFormModel` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ValidationFormModel`(`formData`,`formId`,`entity_localId`,`group_id`) VALUES (?,?,?,?)";
  }

  @Override
  public final Class<ValidationFormModel> getModelClass() {
    return ValidationFormModel.class;
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ValidationFormModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets callers pass either id or `id`. Any name outside these five columns
    // throws IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`formData`": {
        return formData;
      }
      case "`formId`": {
        return formId;
      }
      case "`entity_localId`": {
        return entity_localId;
      }
      case "`group_id`": {
        return group_id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final String getTableName() {
    return "`ValidationFormModel`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ValidationFormModel` SET `id`=?,`formData`=?,`formId`=?,`entity_localId`=?,`group_id`=? WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ValidationFormModel model) {
    model.setId(cursor.getLongOrDefault("id"));
    model.setFormData(cursor.getStringOrDefault("formData"));
    model.setFormId(cursor.getStringOrDefault("formId"));
    int index_entity_localId = cursor.getColumnIndex("entity_localId");
    // getColumnIndex gives -1 when the cursor lacks the column, so both a projection without it
    // and a NULL value leave the entity null.
    if (index_entity_localId != -1 && !cursor.isNull(index_entity_localId)) {
      // The entity is fully loaded by a separate single-row query on localId. querySingle yields
      // null when no matching row exists.
      model.setEntity(SQLite.select()
          .from(EntityModelDb.class)
          .where()
          .and(EntityModelDb_Table.localId.eq(cursor.getLong(index_entity_localId)))
          .querySingle());
    } else {
      model.setEntity(null);
    }

    int index_group_id = cursor.getColumnIndex("group_id");
    if (index_group_id != -1 && !cursor.isNull(index_group_id)) {
      // Unlike the entity, the group is only a new GroupModel stub carrying the stored id, and
      // none of its other fields are read here.
      model.setGroup(new GroupModel());
      model.getGroup().setId(cursor.getLong(index_group_id));
    } else {
      model.setGroup(null);
    }
  }

  @Override
  public final ValidationFormModel newInstance() {
    return new ValidationFormModel();
  }

  @Override
  public final void updateAutoIncrement(ValidationFormModel model, Number id) {
    // Narrows whatever Number is passed to a long before storing it.
    model.setId(id.longValue());
  }
}

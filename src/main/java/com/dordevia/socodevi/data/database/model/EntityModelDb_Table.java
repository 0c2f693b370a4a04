/*
 * Maps EntityModelDb objects to and from rows of the EntityModelDb SQLite table through DBFlow's
 * ModelAdapter. The static properties name the columns for typed queries. loadFromCursor turns a
 * row into a model, and the bind methods copy a model into insert, update and delete statements or
 * ContentValues, in the column order the query strings declare. SQLite generates the localId key,
 * and updateAutoIncrement writes it back to the model. Project, category and parent entity are
 * stored only by their keys: on load the project is fetched by a second query, while category and
 * parent come back as stubs holding just the key. Deleting an entity first deletes its child
 * entities, depth first.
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

public final class EntityModelDb_Table extends ModelAdapter<EntityModelDb> {

  /**
   * Primary Key
   */
  public static final Property<Long> localId = new Property<Long>(EntityModelDb.class, "localId");

  public static final Property<String> serverId = new Property<String>(EntityModelDb.class, "serverId");

  public static final Property<String> label = new Property<String>(EntityModelDb.class, "label");

  /**
   * Stored as INTEGER 1 or 0, and read back as false when the column is NULL or missing.
   */
  public static final Property<Boolean> isHasSubCategories = new Property<Boolean>(EntityModelDb.class, "isHasSubCategories");

  /**
   * Holds the code of the referenced ProjectModel, not a local id; loadFromCursor uses it to query
   * that project.
   */
  public static final Property<String> project_code = new Property<String>(EntityModelDb.class, "project_code");

  public static final Property<String> category_code = new Property<String>(EntityModelDb.class, "category_code");

  /**
   * Self reference: a child's column holds its parent's localId, and delete follows it to remove
   * the children.
   */
  public static final Property<Long> parentEntity_localId = new Property<Long>(EntityModelDb.class, "parentEntity_localId");

  public static final Property<Boolean> isToDelete = new Property<Boolean>(EntityModelDb.class, "isToDelete");

  public static final Property<String> currentJsonFormData = new Property<String>(EntityModelDb.class, "currentJsonFormData");

  /**
   * The order matches the columns of the compiled insert and creation queries, with localId first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{localId,serverId,label,isHasSubCategories,project_code,category_code,parentEntity_localId,isToDelete,currentJsonFormData};

  public EntityModelDb_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<EntityModelDb> getModelClass() {
    return EntityModelDb.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so both label and `label` reach the same case;
    // any other name throws IllegalArgumentException.
    switch (QueryBuilder.quoteIfNeeded(name)) {

      case "`localId`":
        return localId;

      case "`serverId`":
        return serverId;

      case "`label`":
        return label;

      case "`isHasSubCategories`":
        return isHasSubCategories;

      case "`project_code`":
        return project_code;

      case "`category_code`":
        return category_code;

      case "`parentEntity_localId`":
        return parentEntity_localId;

      case "`isToDelete`":
        return isToDelete;

      case "`currentJsonFormData`":
        return currentJsonFormData;

      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");

    }
  }

  @Override
  public final String getTableName() {
    return "`EntityModelDb`";
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Returned without backticks, unlike the quoted names in getTableName and the query strings.
    return "localId";

  }

  @Override
  public final Number getAutoIncrementingId(EntityModelDb model) {
    return model.getLocalId();
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes localId, so it takes nine values; bindToStatement fills the first with localId and
    // shifts the rest by one.
    return "INSERT INTO `EntityModelDb`(`localId`,`serverId`,`label`,`isHasSubCategories`,`project_code`,`category_code`,`parentEntity_localId`,`isToDelete`,`currentJsonFormData`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void updateAutoIncrement(EntityModelDb model, Number id) {
    // Receives the id SQLite generated and stores it as a long in the model's key.
    model.setLocalId(id.longValue());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, EntityModelDb model) {
    model.setLocalId(cursor.getLongOrDefault("localId"));
    model.setServerId(cursor.getStringOrDefault("serverId"));
    // A NULL label becomes the empty string, matching the bind methods, which write a null label
    // as empty.
    model.setLabel(cursor.getStringOrDefault("label", ""));
    // An index of -1 means the cursor lacks the column; that case and SQL NULL both give false.
    int index_isHasSubCategories = cursor.getColumnIndex("isHasSubCategories");
    if(index_isHasSubCategories != -1 && !cursor.isNull(index_isHasSubCategories)) {
      model.setHasSubCategories(cursor.getBoolean(index_isHasSubCategories));
    } else {
      model.setHasSubCategories(false);
    }
    int index_project_code = cursor.getColumnIndex("project_code");
    if(index_project_code != -1 && !cursor.isNull(index_project_code)) {
      // The project is loaded whole by a second query on its code; when no ProjectModel row
      // matches, querySingle yields null and the project stays null.
      model.setProject(SQLite.select()
          .from(ProjectModel.class)
          .where()
          .and(ProjectModel_Table.code.eq(cursor.getString(index_project_code)))
          .querySingle());
    } else {
      model.setProject(null);
    }
    int index_category_code = cursor.getColumnIndex("category_code");
    if(index_category_code != -1 && !cursor.isNull(index_category_code)) {
      // Category and parent are stubs carrying only their key; their other fields stay unset until
      // they are loaded separately.
      model.setCategory(new CategoryModelDb());
      model.getCategory().setCode(cursor.getString(index_category_code));
    } else {
      model.setCategory(null);
    }
    int index_parentEntity_localId = cursor.getColumnIndex("parentEntity_localId");
    if(index_parentEntity_localId != -1 && !cursor.isNull(index_parentEntity_localId)) {
      model.setParentEntity(new EntityModelDb());
      model.getParentEntity().setLocalId(cursor.getLong(index_parentEntity_localId));
    } else {
      model.setParentEntity(null);
    }
    int index_isToDelete = cursor.getColumnIndex("isToDelete");
    if(index_isToDelete != -1 && !cursor.isNull(index_isToDelete)) {
      model.setToDelete(cursor.getBoolean(index_isToDelete));
    } else {
      model.setToDelete(false);
    }
    model.setCurrentJsonFormData(cursor.getStringOrDefault("currentJsonFormData"));
  }

  @Override
  public final boolean exists(EntityModelDb model, DatabaseWrapper wrapper) {
    // The && skips the count query for an id of 0 or below, since such a model has no row.
    return model.getLocalId() > 0 && SQLite.selectCountOf()
    .from(EntityModelDb.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(EntityModelDb model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(localId.eq(model.getLocalId()));
    return clause;
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, EntityModelDb model, int start) {
    // Placeholders are counted from start: with 0, from the insert statement, serverId is value 1;
    // with 1, from bindToStatement, it is value 2, after localId.
    statement.bindStringOrNull(1 + start, model.getServerId());
    statement.bindString(2 + start, model.getLabel() != null ? model.getLabel() : "");
    // Booleans go in as 1 or 0, the form loadFromCursor reads back with getBoolean.
    statement.bindLong(3 + start, model.isHasSubCategories() ? 1L : 0L);
    if (model.getProject() != null) {
      statement.bindStringOrNull(4 + start, model.getProject().getCode());
    } else {
      statement.bindNull(4 + start);
    }
    if (model.getCategory() != null) {
      statement.bindStringOrNull(5 + start, model.getCategory().getCode());
    } else {
      statement.bindNull(5 + start);
    }
    if (model.getParentEntity() != null) {
      // Only the parent's localId is stored, not the parent row itself.
      statement.bindLong(6 + start, model.getParentEntity().getLocalId());
    } else {
      statement.bindNull(6 + start);
    }
    statement.bindLong(7 + start, model.isToDelete() ? 1L : 0L);
    statement.bindStringOrNull(8 + start, model.getCurrentJsonFormData());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, EntityModelDb model) {
    // Value 1 sets localId and value 10 selects the row by it; both come from the same field, so
    // the key never changes here.
    statement.bindLong(1, model.getLocalId());
    statement.bindStringOrNull(2, model.getServerId());
    statement.bindString(3, model.getLabel() != null ? model.getLabel() : "");
    statement.bindLong(4, model.isHasSubCategories() ? 1L : 0L);
    if (model.getProject() != null) {
      statement.bindStringOrNull(5, model.getProject().getCode());
    } else {
      statement.bindNull(5);
    }
    if (model.getCategory() != null) {
      statement.bindStringOrNull(6, model.getCategory().getCode());
    } else {
      statement.bindNull(6);
    }
    if (model.getParentEntity() != null) {
      statement.bindLong(7, model.getParentEntity().getLocalId());
    } else {
      statement.bindNull(7);
    }
    statement.bindLong(8, model.isToDelete() ? 1L : 0L);
    statement.bindStringOrNull(9, model.getCurrentJsonFormData());
    statement.bindLong(10, model.getLocalId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, EntityModelDb model) {
    // Fills the single placeholder of the delete query.
    statement.bindLong(1, model.getLocalId());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, EntityModelDb model) {
    // localId is left out so that SQLite generates it; bindToContentValues puts it first when the
    // key must be kept.
    values.put("`serverId`", model.getServerId());
    values.put("`label`", model.getLabel() != null ? model.getLabel() : "");
      values.put("`isHasSubCategories`", model.isHasSubCategories() ? 1 : 0);
    if (model.getProject() != null) {
      values.put("`project_code`", model.getProject().getCode());
    } else {
      values.putNull("`project_code`");
    }
    if (model.getCategory() != null) {
      values.put("`category_code`", model.getCategory().getCode());
    } else {
      values.putNull("`category_code`");
    }
    if (model.getParentEntity() != null) {
      values.put("`parentEntity_localId`", model.getParentEntity().getLocalId());
    } else {
      values.putNull("`parentEntity_localId`");
    }
      values.put("`isToDelete`", model.isToDelete() ? 1 : 0);
    values.put("`currentJsonFormData`", model.getCurrentJsonFormData());
  }
  @Override
  public final void bindToContentValues(ContentValues values, EntityModelDb model) {
    values.put("`localId`", model.getLocalId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, EntityModelDb model) {
    statement.bindLong(1, model.getLocalId());
    // Offset 1 moves the other eight values after localId, matching the nine placeholders of the
    // compiled query.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final EntityModelDb newInstance() {
    return new EntityModelDb();
  }

  @Override
  public final String getInsertStatementQuery() {
    // Omits localId so that SQLite assigns it; this is the statement bindToInsertStatement fills
    // with start 0.
    return "INSERT INTO `EntityModelDb`(`serverId`,`label`,`isHasSubCategories`,`project_code`,`category_code`,`parentEntity_localId`,`isToDelete`,`currentJsonFormData`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `EntityModelDb` SET `localId`=?,`serverId`=?,`label`=?,`isHasSubCategories`=?,`project_code`=?,`category_code`=?,`parentEntity_localId`=?,`isToDelete`=?,`currentJsonFormData`=? WHERE `localId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `EntityModelDb` WHERE `localId`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The project and category keys use NO ACTION, so deleting a referenced project or category
    // never cascades to these rows. SQLite leaves foreign keys unenforced here, so delete below
    // carries out the parent entity's cascade.
    return "CREATE TABLE IF NOT EXISTS `EntityModelDb`(`localId` INTEGER PRIMARY KEY AUTOINCREMENT, `serverId` TEXT, `label` TEXT, `isHasSubCategories` INTEGER, `project_code` TEXT, `category_code` TEXT, `parentEntity_localId` INTEGER, `isToDelete` INTEGER, `currentJsonFormData` TEXT, FOREIGN KEY(`project_code`) REFERENCES " + FlowManager.getTableName(ProjectModel.class) + "(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`category_code`) REFERENCES " + FlowManager.getTableName(CategoryModelDb.class) + "(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`parentEntity_localId`) REFERENCES " + FlowManager.getTableName(EntityModelDb.class) + "(`localId`) ON UPDATE CASCADE ON DELETE CASCADE);";
  }

  @Override
  public final boolean delete(EntityModelDb model, DatabaseWrapper wrapper) {
    // parentEntity cascades on delete: the child entities go with their parent.
    for (EntityModelDb child : SQLite.select().from(EntityModelDb.class).where(parentEntity_localId.eq(model.getLocalId())).queryList()) {
      // The recursion clears grandchildren before children: with A parent of B and B parent of C,
      // deleting A removes C, then B, then A.
      delete(child, wrapper);
    }
    // The entity's own row goes last, after every descendant has been removed.
    return super.delete(model, wrapper);
  }

  @Override
  public final ModelSaver<EntityModelDb> createSingleModelSaver() {
    // When the model has a positive localId, the saver inserts with the compiled statement and
    // keeps that id; otherwise it uses the insert statement and writes the new key back through
    // updateAutoIncrement.
    return new AutoIncrementModelSaver<>();
  }
}

/*
 * Reads and writes AuthenticationModelGroup objects in a SQLite table. Each row links one
 * AuthenticationModelDb, by its integer code, to one GroupModel, by its id. The bind methods put
 * the model's values into statements or ContentValues in fixed slot orders, and those orders must
 * match the SQL strings the query getters return. loadFromCursor turns a row back into a model and
 * runs one extra select for each non-null link to load the full referenced object. The id is an
 * autoincrement key: the plain insert leaves it out, and updateAutoIncrement stores the new row id
 * on the model.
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

public final class AuthenticationModelGroup_Table extends ModelAdapter<AuthenticationModelGroup> {
  /**
   * Primary Key
   */
  public static final Property<Long> id =
      new Property<Long>(AuthenticationModelGroup.class, "id");

  /**
   * Foreign key column for the code of the linked AuthenticationModelDb. loadFromCursor reads it
   * as an int.
   */
  public static final Property<Integer> authenticationModelDb_code =
      new Property<Integer>(AuthenticationModelGroup.class, "authenticationModelDb_code");

  /**
   * Foreign key column for the id of the linked GroupModel.
   */
  public static final Property<Long> groupModel_id =
      new Property<Long>(AuthenticationModelGroup.class, "groupModel_id");

  /**
   * The order is id, code, group id. This is the same order as the compiled insert and the SET
   * list of the update query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,authenticationModelDb_code,groupModel_id};

  public AuthenticationModelGroup_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<AuthenticationModelGroup> getModelClass() {
    return AuthenticationModelGroup.class;
  }

  @Override
  public final String getTableName() {
    return "`AuthenticationModelGroup`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Four placeholders: the three SET values, then the id again for the WHERE clause.
    // bindToUpdateStatement fills them in that order.
    return "UPDATE `AuthenticationModelGroup` SET `id`=?,`authenticationModelDb_code`=?,`groupModel_id`=? WHERE `id`=?";
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final Number getAutoIncrementingId(AuthenticationModelGroup model) {
    // Reports the model's current id as the autoincrement value, with 0 or less meaning the row
    // has not been saved.
    return model.getId();
  }

  @Override
  public final void updateAutoIncrement(AuthenticationModelGroup model, Number id) {
    // The row id arrives as a Number and is narrowed with longValue before it is stored on the
    // model.
    model.setId(id.longValue());
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `AuthenticationModelGroup` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Both foreign keys declare NO ACTION on update and delete, so no cascade is declared. The
    // referenced table names are looked up through FlowManager each time the query is built.
    return "CREATE TABLE IF NOT EXISTS `AuthenticationModelGroup`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `authenticationModelDb_code` INTEGER, `groupModel_id` INTEGER, FOREIGN KEY(`authenticationModelDb_code`) REFERENCES "
        + FlowManager.getTableName(AuthenticationModelDb.class) + "(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`groupModel_id`) REFERENCES "
        + FlowManager.getTableName(GroupModel.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void bindToContentValues(ContentValues values, AuthenticationModelGroup model) {
    // Adds the id first. bindToInsertValues on its own writes only the two foreign key columns, so
    // the database can assign the id.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, AuthenticationModelGroup model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AuthenticationModelGroup model, int start) {
    // Only the key of each referenced object is stored. A missing object is bound as NULL instead
    // of skipping its slot, so the positions stay at 1+start and 2+start. For example, with start
    // 0 and no GroupModel, position 2 gets NULL.
    if (model.getAuthenticationModelDb() != null) {
      statement.bindLong(1 + start, model.getAuthenticationModelDb().getCode());
    } else {
      statement.bindNull(1 + start);
    }

    if (model.getGroupModel() != null) {
      statement.bindLong(2 + start, model.getGroupModel().getId());
    } else {
      statement.bindNull(2 + start);
    }

  }

  @Override
  public final void bindToInsertValues(ContentValues values, AuthenticationModelGroup model) {
    if (model.getAuthenticationModelDb() != null) {
      values.put("`authenticationModelDb_code`", model.getAuthenticationModelDb().getCode());
    } else {
      values.putNull("`authenticationModelDb_code`");
    }

    if (model.getGroupModel() != null) {
      values.put("`groupModel_id`", model.getGroupModel().getId());
    } else {
      values.putNull("`groupModel_id`");
    }

  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, AuthenticationModelGroup model) {
    statement.bindLong(1, model.getId());
    // The id takes position 1, and start 1 moves the two foreign keys to positions 2 and 3.
    // Together they fill the three placeholders of getCompiledStatementQuery.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, AuthenticationModelGroup model) {
    // Slots are 1 id, 2 code, 3 group id and 4 id again for WHERE. A model with id 7 therefore
    // updates the row whose id is 7 and keeps its id at 7.
    statement.bindLong(1, model.getId());
    if (model.getAuthenticationModelDb() != null) {
      statement.bindLong(2, model.getAuthenticationModelDb().getCode());
    } else {
      statement.bindNull(2);
    }

    if (model.getGroupModel() != null) {
      statement.bindLong(3, model.getGroupModel().getId());
    } else {
      statement.bindNull(3);
    }

    statement.bindLong(4, model.getId());
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id so AUTOINCREMENT assigns it. The two placeholders match bindToInsertStatement
    // called with start 0.
    return "INSERT INTO `AuthenticationModelGroup`(`authenticationModelDb_code`,`groupModel_id`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `AuthenticationModelGroup`(`id`,`authenticationModelDb_code`,`groupModel_id`) VALUES (?,?,?)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, AuthenticationModelGroup model) {
    // A missing or NULL id column falls back to the cursor's default long value.
    model.setId(cursor.getLongOrDefault("id"));
    // An index of -1 means the column is absent from the cursor. An absent or NULL column leaves
    // the link null; otherwise a separate query loads the full AuthenticationModelDb by its code.
    int index_AuthenticationModelDbcode = cursor.getColumnIndex("authenticationModelDb_code");
    if (index_AuthenticationModelDbcode != -1 && !cursor.isNull(index_AuthenticationModelDbcode)) {
      model.setAuthenticationModelDb(SQLite.select()
          .from(AuthenticationModelDb.class)
          .where()
          .and(AuthenticationModelDb_Table.code.eq(cursor.getInt(index_AuthenticationModelDbcode)))
          .querySingle());
    } else {
      model.setAuthenticationModelDb(null);
    }

    // Same pattern for the group link. Reading one row can cost up to two extra queries.
    int index_GroupModelid = cursor.getColumnIndex("groupModel_id");
    if (index_GroupModelid != -1 && !cursor.isNull(index_GroupModelid)) {
      model.setGroupModel(SQLite.select()
          .from(GroupModel.class)
          .where()
          .and(GroupModel_Table.id.eq(cursor.getLong(index_GroupModelid)))
          .querySingle());
    } else {
      model.setGroupModel(null);
    }
  }

  @Override
  public final boolean exists(AuthenticationModelGroup model, DatabaseWrapper wrapper) {
    // An id of 0 or less counts as unsaved and returns false without touching the database.
    // Otherwise a COUNT filtered on the id decides.
    return model.getId() > 0 && SQLite.selectCountOf()
        .from(AuthenticationModelGroup.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(AuthenticationModelGroup model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final Property getProperty(String name) {
    // Names may be passed quoted or unquoted: both "id" and "`id`" become "`id`" before the
    // switch. Any other name throws IllegalArgumentException.
    final String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`id`":
        return id;
      case "`authenticationModelDb_code`":
        return authenticationModelDb_code;
      case "`groupModel_id`":
        return groupModel_id;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final AuthenticationModelGroup newInstance() {
    return new AuthenticationModelGroup();
  }

  @Override
  public final ModelSaver<AuthenticationModelGroup> createSingleModelSaver() {
    // Pairs with the autoincrementing id column, so saving a model with no id lets the database
    // assign one.
    return new AutoIncrementModelSaver<>();
  }
}

/*
 * Maps RegisterModelDb objects to and from the `RegisterModelDb` SQLite table through DBFlow's
 * ModelAdapter. Each row holds an autoincrement id, a title, a form and the code of a linked
 * ProjectModel, which is stored as a foreign key. The insert, update and delete SQL strings at the
 * end of the class use ? slots, and the bindTo methods fill those slots in the same column order.
 * loadFromCursor reverses the mapping. A null title or form is written as an empty string, and a
 * missing project is written as NULL.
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

public final class RegisterModelDb_Table extends ModelAdapter<RegisterModelDb> {

  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(RegisterModelDb.class, "id");

  public static final Property<String> title = new Property<String>(RegisterModelDb.class, "title");

  public static final Property<String> form = new Property<String>(RegisterModelDb.class, "form");

  public static final Property<String> project_code = new Property<String>(RegisterModelDb.class, "project_code");

  /**
   * The order here is id, title, form, project_code, which is the same column order used by the
   * insert and update SQL strings.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,title,form,project_code};

  public RegisterModelDb_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<RegisterModelDb> getModelClass() {
    return RegisterModelDb.class;
  }

  @Override
  public final String getTableName() {
    return "`RegisterModelDb`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, RegisterModelDb model) {
    // Unlike bindToInsertStatement, this path puts the id exactly as it is, so an id of 0 is
    // written as 0 rather than being left for SQLite to assign.
    values.put("`id`", Long.valueOf(model.getId()));
    values.put("`title`", model.getTitle() != null ? model.getTitle() : "");
    values.put("`form`", model.getForm() != null ? model.getForm() : "");
    // Only the project's code is persisted; no other ProjectModel field is written by this
    // adapter.
    if (model.getProject() != null) {
      values.put("`project_code`", model.getProject().getCode());
    } else {
      values.putNull("`project_code`");
    }
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, RegisterModelDb model, int start) {
    // Positions are shifted by start, so this row's four values can sit after other parameters.
    // With start = 0 they are bound at 1 to 4. An id not above 0 is bound as NULL, so that SQLite
    // generates it.
    if (model.getId() > 0) {
      statement.bindLong(1 + start, model.getId());
    } else {
      statement.bindNull(1 + start);
    }
    if (model.getTitle() != null) {
      statement.bindString(2 + start, model.getTitle());
    } else {
      statement.bindString(2 + start, "");
    }

    if (model.getForm() != null) {
      statement.bindString(3 + start, model.getForm());
    } else {
      statement.bindString(3 + start, "");
    }

    if (model.getProject() != null) {
      statement.bindStringOrNull(4 + start, model.getProject().getCode());
    } else {
      statement.bindNull(4 + start);
    }
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, RegisterModelDb model) {
    // Binds the single slot in `DELETE ... WHERE id=?`.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, RegisterModelDb model) {
    // Slots 1 to 4 are the SET values and slot 5 is the WHERE id. Both id slots come from the same
    // model id, so an update never moves a row to another key.
    statement.bindLong(1, model.getId());
    if (model.getTitle() != null) {
      statement.bindString(2, model.getTitle());
    } else {
      statement.bindString(2, "");
    }

    if (model.getForm() != null) {
      statement.bindString(3, model.getForm());
    } else {
      statement.bindString(3, "");
    }

    if (model.getProject() != null) {
      statement.bindStringOrNull(4, model.getProject().getCode());
    } else {
      statement.bindNull(4);
    }

    statement.bindLong(5, model.getId());
  }

  @Override
  public final void updateAutoIncrement(RegisterModelDb model, Number id) {
    // Receives the row id SQLite assigned on insert. For example, an insert that produces row 7
    // sets the model's id to 7.
    model.setId(id.longValue());
  }

  @Override
  public final boolean exists(RegisterModelDb model, DatabaseWrapper wrapper) {
    // Short-circuits when the id is 0 or negative, so no count query runs and the model is treated
    // as not yet stored.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(RegisterModelDb.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(RegisterModelDb model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first means that both `title` and the backquoted form reach the same case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`title`": {
        return title;
      }
      case "`form`": {
        return form;
      }
      case "`project_code`": {
        return project_code;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `RegisterModelDb` SET `id`=?,`title`=?,`form`=?,`project_code`=? WHERE `id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `RegisterModelDb`(`id`,`title`,`form`,`project_code`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `RegisterModelDb` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The referenced table name is looked up from FlowManager when this method is called. NO
    // ACTION means that deleting or renaming a project does not cascade to these rows.
    return "CREATE TABLE IF NOT EXISTS `RegisterModelDb`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `form` TEXT, `project_code` TEXT, FOREIGN KEY(`project_code`) REFERENCES " + FlowManager.getTableName(ProjectModel.class) + "(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, RegisterModelDb model) {
    model.setId(cursor.getLongOrDefault("id"));
    // A column that is absent from the cursor or holds NULL yields an empty string, which matches
    // how nulls are written on insert.
    model.setTitle(cursor.getStringOrDefault("title", ""));
    model.setForm(cursor.getStringOrDefault("form", ""));
    int index_project_code = cursor.getColumnIndex("project_code");
    if (index_project_code != -1 && !cursor.isNull(index_project_code)) {

      // The project is rebuilt as a new ProjectModel that holds only its code. Its other fields
      // stay unset until loaded elsewhere.
      model.setProject(new ProjectModel());
      model.getProject().setCode(cursor.getString(index_project_code));
    } else {

      // A missing column and a NULL code are treated alike and both leave the model without a
      // project.
      model.setProject(null);
    }
  }

  @Override
  public final RegisterModelDb newInstance() {
    return new RegisterModelDb();
  }
}

/*
 * Maps ProjectCategoryForm objects to and from the ProjectCategoryForm SQLite table for DBFlow.
 * The static properties name its six columns for queries. The bind methods copy model fields into
 * insert, update and delete statements or into ContentValues, and loadFromCursor fills a model
 * from a row. The id is an autoincrement key that the saver writes back into the model after an
 * insert. Project and category links are stored only as their code strings, and reading a row runs
 * one extra select for each non-null link to rebuild those objects.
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

public final class ProjectCategoryForm_Table extends ModelAdapter<ProjectCategoryForm> {
  /**
   * Autoincrement primary key; getPrimaryConditionClause, the delete statement and the update
   * WHERE clause all match rows by this column alone.
   */
  public static final Property<Long> id = new Property<Long>(ProjectCategoryForm.class, "id");

  public static final Property<String> jsonForm = new Property<String>(ProjectCategoryForm.class, "jsonForm");

  public static final Property<String> nameFields = new Property<String>(ProjectCategoryForm.class, "nameFields");

  /**
   * Holds the code of the linked ProjectModel row; the creation query declares it a foreign key to
   * ProjectModel.code.
   */
  public static final Property<String> project_code = new Property<String>(ProjectCategoryForm.class, "project_code");

  /**
   * Holds the code of the linked CategoryModelDb row, declared as a foreign key to
   * CategoryModelDb.code.
   */
  public static final Property<String> category_code = new Property<String>(ProjectCategoryForm.class, "category_code");

  public static final Property<String> currentJsonFormData = new Property<String>(ProjectCategoryForm.class, "currentJsonFormData");

  /**
   * The order here matches the column order of the creation query, the compiled insert and the
   * update query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,jsonForm,nameFields,project_code,category_code,currentJsonFormData};

  public ProjectCategoryForm_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ProjectCategoryForm> getModelClass() {
    return ProjectCategoryForm.class;
  }

  @Override
  public final String getTableName() {
    return "`ProjectCategoryForm`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Property getProperty(String columnName) {
    // Quoting the name lets the backtick-quoted cases below match a bare name such as id; any
    // other name, for example a column of another table, throws IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":  {
        return id;
      }
      case "`jsonForm`":  {
        return jsonForm;
      }
      case "`nameFields`":  {
        return nameFields;
      }
      case "`project_code`":  {
        return project_code;
      }
      case "`category_code`":  {
        return category_code;
      }
      case "`currentJsonFormData`":  {
        return currentJsonFormData;
      }
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Names the column the database assigns on insert; it works together with
    // getAutoIncrementingId and updateAutoIncrement below.
    return "id";
  }

  @Override
  public final Number getAutoIncrementingId(ProjectCategoryForm model) {
    return model.getId();
  }

  @Override
  public final void updateAutoIncrement(ProjectCategoryForm model, Number id) {
    // Receives the new row id after an insert so the in-memory model carries the key the database
    // chose; longValue narrows any Number type to the long id.
    model.setId(id.longValue());
  }

  @Override
  public final String getCreationQuery() {
    // The foreign keys take the referenced table names from FlowManager.getTableName. NO ACTION
    // means no cascade: rows here are not changed or removed when the referenced code changes or
    // goes away.
    return "CREATE TABLE IF NOT EXISTS `ProjectCategoryForm`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `jsonForm` TEXT, `nameFields` TEXT, `project_code` TEXT, `category_code` TEXT, `currentJsonFormData` TEXT, FOREIGN KEY(`project_code`) REFERENCES "+ FlowManager.getTableName(ProjectModel.class)+"(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`category_code`) REFERENCES "+ FlowManager.getTableName(CategoryModelDb.class)+"(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ProjectCategoryForm model, int start) {
    // A null jsonForm or nameFields is stored as an empty string, not NULL, so a round trip gives
    // "" back. Positions are offset by start: start 0 fills the five placeholders of
    // getInsertStatementQuery, and start 1 fills positions 2 to 6 after bindToStatement puts the
    // id at 1.
    if (model.getJsonForm() != null) {
      statement.bindString(start + 1, model.getJsonForm());
    } else {
      statement.bindString(start + 1, "");
    }
    if (model.getNameFields() != null) {
      statement.bindString(start + 2, model.getNameFields());
    } else {
      statement.bindString(start + 2, "");
    }
    // Only the project's code is stored; a missing project, or a project whose code is null, binds
    // SQL NULL into project_code.
    if (model.getProject() != null) {
      statement.bindStringOrNull(start + 3, model.getProject().getCode());
    } else {
      statement.bindNull(start + 3);
    }
    if (model.getCategory() != null) {
      statement.bindStringOrNull(start + 4, model.getCategory().getCode());
    } else {
      statement.bindNull(start + 4);
    }
    // Unlike the two text fields above, a null currentJsonFormData stays NULL.
    statement.bindStringOrNull(start + 5, model.getCurrentJsonFormData());
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, ProjectCategoryForm model) {
    // Adds the id on top of the insert values, so this path sets the key explicitly while
    // bindToInsertValues leaves it to the database.
    contentValues.put("`id`", model.getId());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, ProjectCategoryForm model) {
    // Same null rules as bindToInsertStatement: an empty string for the two text fields, and NULL
    // for an absent project, an absent category or a null currentJsonFormData.
    if (model.getJsonForm() != null) {
      contentValues.put("`jsonForm`", model.getJsonForm());
    } else {
      contentValues.put("`jsonForm`", "");
    }
    if (model.getNameFields() != null) {
      contentValues.put("`nameFields`", model.getNameFields());
    } else {
      contentValues.put("`nameFields`", "");
    }
    if (model.getProject() != null) {
      contentValues.put("`project_code`", model.getProject().getCode());
    } else {
      contentValues.putNull("`project_code`");
    }
    if (model.getCategory() != null) {
      contentValues.put("`category_code`", model.getCategory().getCode());
    } else {
      contentValues.putNull("`category_code`");
    }
    contentValues.put("`currentJsonFormData`", model.getCurrentJsonFormData());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ProjectCategoryForm model) {
    // Fills the six placeholders of getCompiledStatementQuery: the id goes at position 1, then
    // bindToInsertStatement with start 1 places the other five at positions 2 to 6.
    statement.bindLong(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ProjectCategoryForm model) {
    // Positions 1 to 6 feed the SET list of getUpdateStatementQuery and position 7 feeds its WHERE
    // id=?, so the row is found by the model's current id; the null handling repeats
    // bindToInsertStatement.
    statement.bindLong(1, model.getId());
    if (model.getJsonForm() != null) {
      statement.bindString(2, model.getJsonForm());
    } else {
      statement.bindString(2, "");
    }
    if (model.getNameFields() != null) {
      statement.bindString(3, model.getNameFields());
    } else {
      statement.bindString(3, "");
    }
    if (model.getProject() != null) {
      statement.bindStringOrNull(4, model.getProject().getCode());
    } else {
      statement.bindNull(4);
    }
    if (model.getCategory() != null) {
      statement.bindStringOrNull(5, model.getCategory().getCode());
    } else {
      statement.bindNull(5);
    }
    statement.bindStringOrNull(6, model.getCurrentJsonFormData());
    statement.bindLong(7, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ProjectCategoryForm model) {
    // The single placeholder is the id in the WHERE clause of getDeleteStatementQuery.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final boolean exists(ProjectCategoryForm model, DatabaseWrapper wrapper) {
    // An id of zero or less returns false with no query, so a model not yet inserted counts as
    // new; otherwise a count query on the id decides.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(ProjectCategoryForm.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ProjectCategoryForm model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void loadFromCursor(FlowCursor cursor, ProjectCategoryForm model) {
    // A missing or NULL jsonForm or nameFields comes back as an empty string, matching how the
    // bind methods write nulls.
    model.setId(cursor.getLongOrDefault("id"));
    model.setJsonForm(cursor.getStringOrDefault("jsonForm", ""));
    model.setNameFields(cursor.getStringOrDefault("nameFields", ""));
    // getColumnIndex gives -1 when the cursor lacks the column; that case and a NULL value both
    // clear the link. Otherwise the code is resolved by a separate select on ProjectModel, and if
    // no row has that code, querySingle yields null.
    int index_project = cursor.getColumnIndex("project_code");
    if(index_project != -1 && !cursor.isNull(index_project)) {
      model.setProject(SQLite.select()
        .from(ProjectModel.class).where()
        .and(ProjectModel_Table.code.eq(cursor.getString(index_project)))
        .querySingle());
    }

    else {
      model.setProject(null);
    }
    // The same lookup for the category, run against CategoryModelDb by code.
    int index_category = cursor.getColumnIndex("category_code");
    if(index_category != -1 && !cursor.isNull(index_category)) {
      model.setCategory(SQLite.select()
        .from(CategoryModelDb.class).where()
        .and(CategoryModelDb_Table.code.eq(cursor.getString(index_category)))
        .querySingle());
    }

    else {
      model.setCategory(null);
    }
    model.setCurrentJsonFormData(cursor.getStringOrDefault("currentJsonFormData"));
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id so the database assigns it; bindToInsertStatement with start 0 fills these
    // five placeholders.
    return "INSERT INTO `ProjectCategoryForm`(`jsonForm`,`nameFields`,`project_code`,`category_code`,`currentJsonFormData`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ProjectCategoryForm`(`id`,`jsonForm`,`nameFields`,`project_code`,`category_code`,`currentJsonFormData`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final ProjectCategoryForm newInstance() {
    return new ProjectCategoryForm();
  }

  @Override
  public final ModelSaver<ProjectCategoryForm> createSingleModelSaver() {
    // This saver relies on the autoincrement hooks above (getAutoIncrementingColumnName,
    // getAutoIncrementingId and updateAutoIncrement).
    return new AutoIncrementModelSaver<ProjectCategoryForm>();
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ProjectCategoryForm` WHERE `id`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Sets id to the same value that WHERE matches, so an update never changes the key.
    return "UPDATE `ProjectCategoryForm` SET `id`=?,`jsonForm`=?,`nameFields`=?,`project_code`=?,`category_code`=?,`currentJsonFormData`=? WHERE `id`=?";
  }
}

/*
 * Maps ProjectModel objects to and from the ProjectModel SQLite table for DBFlow, keyed by the
 * text code column rather than by id. The bind methods write model fields into insert, update and
 * delete statements or into ContentValues, and loadFromCursor reads them back. The context field
 * passes through a ProjectContextConverter in both directions and is stored as TEXT.
 * ProjectCategoryForm rows refer to a project through this code column.
 */
package com.dordevia.socodevi.data.database.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class ProjectModel_Table extends ModelAdapter<ProjectModel> {
  /**
   * Primary key; existence checks, updates and deletes all match on this column.
   */
  public static final Property<String> code = new Property<String>(ProjectModel.class, "code");

  /**
   * A numeric id kept alongside the key. The creation query makes it UNIQUE with ON CONFLICT FAIL,
   * so writing a second project with an id already in use fails instead of replacing the row.
   */
  public static final Property<Long> id = new Property<Long>(ProjectModel.class, "id");

  public static final Property<String> label = new Property<String>(ProjectModel.class, "label");

  /**
   * The getter looks up the registered adapter for the model class and returns that adapter's
   * converter, so queries on context and the bind methods use the same converter instance.
   */
  public static final TypeConvertedProperty<String, ProjectContext> context = new TypeConvertedProperty<String, ProjectContext>(ProjectModel.class, "context", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((ProjectModel_Table)FlowManager.getInstanceAdapter(modelClass)).typeConverterProjectContextConverter;
      }
    });

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{code,id,label,context};

  /**
   * One converter per adapter instance, shared by every bind method, by loadFromCursor and by the
   * context property.
   */
  private final ProjectContextConverter typeConverterProjectContextConverter = new ProjectContextConverter();

  public ProjectModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ProjectModel> getModelClass() {
    return ProjectModel.class;
  }

  @Override
  public final String getTableName() {
    return "`ProjectModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Property getProperty(String columnName) {
    // Quoting lets a bare name such as code match the backtick-quoted cases; unknown names throw
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`code`":  {
        return code;
      }
      case "`id`":  {
        return id;
      }
      case "`label`":  {
        return label;
      }
      case "`context`":  {
        return context;
      }
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getCreationQuery() {
    // The bind methods write "" for a null code, so a model with no code is saved under the
    // empty-string key.
    return "CREATE TABLE IF NOT EXISTS `ProjectModel`(`code` TEXT, `id` INTEGER UNIQUE ON CONFLICT FAIL, `label` TEXT, `context` TEXT, PRIMARY KEY(`code`))";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ProjectModel model, int start) {
    // Positions start+1 to start+4 follow the column order code, id, label, context of
    // getCompiledStatementQuery. A null code or label becomes an empty string; a null context
    // binds NULL, and any other context binds the converter's text form.
    if (model.getCode() != null) {
      statement.bindString(start + 1, model.getCode());
    } else {
      statement.bindString(start + 1, "");
    }
    statement.bindLong(start + 2, model.getId());
    if (model.getLabel() != null) {
      statement.bindString(start + 3, model.getLabel());
    } else {
      statement.bindString(start + 3, "");
    }
    statement.bindStringOrNull(start + 4, model.getContext() != null ? typeConverterProjectContextConverter.getDBValue(model.getContext()) : null);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, ProjectModel model) {
    if (model.getCode() != null) {
      contentValues.put("`code`", model.getCode());
    } else {
      contentValues.put("`code`", "");
    }
    contentValues.put("`id`", model.getId());
    if (model.getLabel() != null) {
      contentValues.put("`label`", model.getLabel());
    } else {
      contentValues.put("`label`", "");
    }
    contentValues.put("`context`", model.getContext() != null ? typeConverterProjectContextConverter.getDBValue(model.getContext()) : null);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ProjectModel model) {
    // Positions 1 to 4 set every column, and position 5 is the WHERE code=? of
    // getUpdateStatementQuery. Both get the same code value, so an update cannot move a row to a
    // new key; changing code in memory makes the update look for a row under the new code instead
    // of the old one.
    if (model.getCode() != null) {
      statement.bindString(1, model.getCode());
    } else {
      statement.bindString(1, "");
    }
    statement.bindLong(2, model.getId());
    if (model.getLabel() != null) {
      statement.bindString(3, model.getLabel());
    } else {
      statement.bindString(3, "");
    }
    statement.bindStringOrNull(4, model.getContext() != null ? typeConverterProjectContextConverter.getDBValue(model.getContext()) : null);
    if (model.getCode() != null) {
      statement.bindString(5, model.getCode());
    } else {
      statement.bindString(5, "");
    }
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ProjectModel model) {
    // Binds the key for getDeleteStatementQuery; a null code deletes the row stored under "".
    if (model.getCode() != null) {
      statement.bindString(1, model.getCode());
    } else {
      statement.bindString(1, "");
    }
  }

  @Override
  public final boolean exists(ProjectModel model, DatabaseWrapper wrapper) {
    // Unlike an id-based check, there is no early return: existence always runs a count query on
    // the code.
    return SQLite.selectCountOf()
    .from(ProjectModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ProjectModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(code.eq(model.getCode()));
    return clause;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void loadFromCursor(FlowCursor cursor, ProjectModel model) {
    // A missing or NULL code or label reads back as "", the same value the bind methods store for
    // null.
    model.setCode(cursor.getStringOrDefault("code", ""));
    model.setId(cursor.getLongOrDefault("id"));
    model.setLabel(cursor.getStringOrDefault("label", ""));

    // A NULL or absent context still goes through the converter as getModelValue(null), so the
    // converter decides the model value in that case.
    final int index_context = cursor.getColumnIndex("context");
    if(index_context != -1 && !cursor.isNull(index_context)) {
      model.setContext(typeConverterProjectContextConverter.getModelValue(cursor.getString(index_context)));
    } else {
    model.setContext(typeConverterProjectContextConverter.getModelValue(null));
    }
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Used for inserts; all four columns are supplied because the database assigns none of them.
    return "INSERT INTO `ProjectModel`(`code`,`id`,`label`,`context`) VALUES (?,?,?,?)";
  }

  @Override
  public final ProjectModel newInstance() {
    return new ProjectModel();
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ProjectModel` WHERE `code`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ProjectModel` SET `code`=?,`id`=?,`label`=?,`context`=? WHERE `code`=?";
  }
}

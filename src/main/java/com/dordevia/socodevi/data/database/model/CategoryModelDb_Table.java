/*
 * Maps CategoryModelDb objects to a table keyed by a text code, with a label and an isUnique flag
 * stored as INTEGER 0 or 1. The model supplies the key, so there is no autoincrement handling, and
 * exists queries the database on every call. Every bind path writes a null code or label as the
 * empty string, so a null code is inserted, updated and deleted as "". loadFromCursor reads NULL
 * text back as "" and a missing or NULL flag as false.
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

public final class CategoryModelDb_Table extends ModelAdapter<CategoryModelDb> {
  /**
   * Primary Key
   */
  public static final Property<String> code =
      new Property<String>(CategoryModelDb.class, "code");

  public static final Property<String> label =
      new Property<String>(CategoryModelDb.class, "label");

  /**
   * Boolean stored as INTEGER: true becomes 1 and false becomes 0.
   */
  public static final Property<Boolean> isUnique =
      new Property<Boolean>(CategoryModelDb.class, "isUnique");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{code,label,isUnique};

  public CategoryModelDb_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<CategoryModelDb> getModelClass() {
    return CategoryModelDb.class;
  }

  @Override
  public final String getTableName() {
    return "`CategoryModelDb`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The WHERE clause uses the model's current code, the same value as the first SET slot. An
    // update therefore touches only a row that already has that code, and a model whose code was
    // changed matches no row under its old code.
    return "UPDATE `CategoryModelDb` SET `code`=?,`label`=?,`isUnique`=? WHERE `code`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `CategoryModelDb` WHERE `code`=?";
  }

  @Override
  public final String getCreationQuery() {
    // PRIMARY KEY(code) on a TEXT column, so no id is generated and inserts must carry the code.
    return "CREATE TABLE IF NOT EXISTS `CategoryModelDb`(`code` TEXT, `label` TEXT, `isUnique` INTEGER, PRIMARY KEY(`code`))";
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, CategoryModelDb model) {
    // A null code is bound as "", so the delete targets the row whose code is empty.
    if (model.getCode() != null) {
      statement.bindString(1, model.getCode());
    } else {
      statement.bindString(1, "");
    }
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CategoryModelDb model,
      int start) {
    if (model.getCode() != null) {
      statement.bindString(1 + start, model.getCode());
    } else {
      statement.bindString(1 + start, "");
    }

    if (model.getLabel() != null) {
      statement.bindString(2 + start, model.getLabel());
    } else {
      statement.bindString(2 + start, "");
    }

    // The flag goes into slot 3+start, for example 1 at position 3 when start is 0 and isUnique is
    // true.
    statement.bindLong(3 + start, model.isUnique() ? 1L : 0L);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, CategoryModelDb model) {
    if (model.getCode() != null) {
      values.put("`code`", model.getCode());
    } else {
      values.put("`code`", "");
    }

    if (model.getLabel() != null) {
      values.put("`label`", model.getLabel());
    } else {
      values.put("`label`", "");
    }

    // Stored as the int 1 or 0, matching the statement binders.
    values.put("`isUnique`", model.isUnique() ? 1 : 0);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, CategoryModelDb model) {
    if (model.getCode() != null) {
      statement.bindString(1, model.getCode());
    } else {
      statement.bindString(1, "");
    }

    if (model.getLabel() != null) {
      statement.bindString(2, model.getLabel());
    } else {
      statement.bindString(2, "");
    }

    statement.bindLong(3, model.isUnique() ? 1L : 0L);
    // The WHERE slot repeats slot 1 with the same null-to-"" rule.
    if (model.getCode() != null) {
      statement.bindString(4, model.getCode());
    } else {
      statement.bindString(4, "");
    }

  }

  @Override
  public final String getCompiledStatementQuery() {
    // Filled by bindToInsertStatement with start 0, at positions 1 to 3.
    return "INSERT INTO `CategoryModelDb`(`code`,`label`,`isUnique`) VALUES (?,?,?)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, CategoryModelDb model) {
    model.setCode(cursor.getStringOrDefault("code", ""));
    model.setLabel(cursor.getStringOrDefault("label", ""));
    // An absent or NULL column reads as false. Otherwise the cursor's getBoolean converts the
    // stored integer.
    int index_isUnique = cursor.getColumnIndex("isUnique");
    if (index_isUnique != -1 && !cursor.isNull(index_isUnique)) {
      model.setUnique(cursor.getBoolean(index_isUnique));
    } else {
      model.setUnique(false);
    }
  }

  @Override
  public final boolean exists(CategoryModelDb model, DatabaseWrapper wrapper) {
    // No key check comes before the COUNT query, so every call goes to the database.
    return SQLite.selectCountOf()
        .from(CategoryModelDb.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(CategoryModelDb model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Compares against getCode() as it is; the binders' null-to-"" rule is not applied here.
    clause.and(code.eq(model.getCode()));
    return clause;
  }

  @Override
  public final Property getProperty(String name) {
    // Quoted and unquoted names both match, for example "code" and "`code`". Unknown names throw
    // IllegalArgumentException.
    final String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`code`":
        return code;
      case "`label`":
        return label;
      case "`isUnique`":
        return isUnique;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final CategoryModelDb newInstance() {
    return new CategoryModelDb();
  }
}

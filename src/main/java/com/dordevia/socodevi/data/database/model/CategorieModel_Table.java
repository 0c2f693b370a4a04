/*
 * Maps CategorieModel objects, a label plus a FormModel link stored by id, to the CategorieModel
 * table. On read, the form id becomes a bare FormModel carrying only that id, with no query, and
 * getMyIndicators is then called on the model. Each overridden write works on the category row
 * first and then loops over getMyIndicators with the IndicatorModel adapter. The wrapper variants
 * pass the same DatabaseWrapper to every step. Each method returns only the category's own result;
 * the indicator results are discarded.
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

/**
 * Adapter for CategorieModel. An id not above 0 is generated on insert and written back to the
 * model. Insert, save, update and delete also run the same operation on each indicator from
 * getMyIndicators.
 */
public final class CategorieModel_Table extends ModelAdapter<CategorieModel> {
  /**
   * Primary key, declared AUTOINCREMENT in the creation query.
   */
  public static final Property<Long> id =
      new Property<Long>(CategorieModel.class, "id");

  /**
   * Id of the linked FormModel. On read it becomes a FormModel with only its id set.
   */
  public static final Property<Long> formModel_id =
      new Property<Long>(CategorieModel.class, "formModel_id");

  /**
   * The bind methods never store NULL here: a null label is written as "".
   */
  public static final Property<String> label =
      new Property<String>(CategorieModel.class, "label");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,formModel_id,label};

  public CategorieModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<CategorieModel> getModelClass() {
    return CategorieModel.class;
  }

  @Override
  public final String getTableName() {
    return "`CategorieModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Placeholders are id, form id and label, then the id again for WHERE. bindToUpdateStatement
    // fills them in that order.
    return "UPDATE `CategorieModel` SET `id`=?,`formModel_id`=?,`label`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `CategorieModel` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Only formModel_id has a foreign key. No column here refers to IndicatorModel rows, so
    // indicators are handled in the overridden write methods below.
    return "CREATE TABLE IF NOT EXISTS `CategorieModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `formModel_id` INTEGER, `label` TEXT, FOREIGN KEY(`formModel_id`) REFERENCES "
        + FlowManager.getTableName(FormModel.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, CategorieModel model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CategorieModel model,
      int start) {
    // The id takes the first insert slot, so insert and compiled statements share the same three
    // positions. An id not above 0 is bound as NULL, so that SQLite generates it.
    if (model.getId() > 0) {
      statement.bindLong(1 + start, model.getId());
    } else {
      statement.bindNull(1 + start);
    }
    // The form goes in slot 2+start and the label in slot 3+start. With start 0 and a null label,
    // position 3 gets "", so the row reads back with "" rather than null.
    if (model.getFormModel() != null) {
      statement.bindLong(2 + start, model.getFormModel().getId());
    } else {
      statement.bindNull(2 + start);
    }

    if (model.getLabel() != null) {
      statement.bindString(3 + start, model.getLabel());
    } else {
      statement.bindString(3 + start, "");
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues values, CategorieModel model) {
    // The id goes in unchanged. The other two columns follow the same null rules as the statement
    // binders: a missing form becomes NULL and a missing label becomes "".
    values.put("`id`", model.getId());
    if (model.getFormModel() != null) {
      values.put("`formModel_id`", model.getFormModel().getId());
    } else {
      values.putNull("`formModel_id`");
    }

    if (model.getLabel() != null) {
      values.put("`label`", model.getLabel());
    } else {
      values.put("`label`", "");
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, CategorieModel model) {
    // Slots are 1 id, 2 form id, 3 label and 4 id for WHERE, so a row is matched by the model's
    // current id.
    statement.bindLong(1, model.getId());
    if (model.getFormModel() != null) {
      statement.bindLong(2, model.getFormModel().getId());
    } else {
      statement.bindNull(2);
    }

    if (model.getLabel() != null) {
      statement.bindString(3, model.getLabel());
    } else {
      statement.bindString(3, "");
    }

    statement.bindLong(4, model.getId());
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Filled by bindToInsertStatement with start 0, at positions 1 to 3.
    return "INSERT INTO `CategorieModel`(`id`,`formModel_id`,`label`) VALUES (?,?,?)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, CategorieModel model) {
    model.setId(cursor.getLongOrDefault("id"));
    int index_FormModelid = cursor.getColumnIndex("formModel_id");
    if (index_FormModelid != -1 && !cursor.isNull(index_FormModelid)) {
      // The FormModel is not loaded from its table. Only its id is set, and every other field
      // keeps whatever new FormModel() gives it.
      model.setFormModel(new FormModel());
      model.getFormModel().setId(cursor.getLong(index_FormModelid));
    } else {
      model.setFormModel(null);
    }

    // A missing or NULL label reads back as "", which matches how the binders write a null label.
    model.setLabel(cursor.getStringOrDefault("label", ""));
    // manage the relationship here
    model.getMyIndicators();
  }

  @Override
  public final void updateAutoIncrement(CategorieModel model, Number id) {
    // Stores the row id that comes back after an insert on the model, narrowed to long.
    model.setId(id.longValue());
  }

  @Override
  public final boolean exists(CategorieModel model, DatabaseWrapper wrapper) {
    // An id of 0 or less short-circuits to false without a query. Otherwise a COUNT on the id
    // decides.
    return model.getId() > 0 && SQLite.selectCountOf()
        .from(CategorieModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(CategorieModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final Property getProperty(String name) {
    // Quoted and unquoted names both match, for example "label" and "`label`". Unknown names
    // throw.
    final String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`id`":
        return id;
      case "`formModel_id`":
        return formModel_id;
      case "`label`":
        return label;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final CategorieModel newInstance() {
    return new CategorieModel();
  }

  @Override
  public final boolean delete(CategorieModel categorieModel) {
    // The category row is deleted before its indicators. The indicators are deleted even when the
    // category delete returns false, and the returned flag covers only the category.
    boolean successful = super.delete(categorieModel);
    // getMyIndicators is called once for the null check and again for the loop, so both calls need
    // to yield the same list.
    if(categorieModel.getMyIndicators()!=null) {
      for (IndicatorModel model : categorieModel.getMyIndicators()) {
        FlowManager.getModelAdapter(IndicatorModel.class).delete(model);
      }
    }
    // Sets the indicators field to null after the loop, which drops the list the loop just used
    // from the model.
    categorieModel.indicators=null;
    return successful;
  }

  @Override
  public final boolean delete(CategorieModel categorieModel, DatabaseWrapper databaseWrapper) {
    // Same order as the single-argument delete. Every statement, for the category and for each
    // indicator, runs on the given databaseWrapper.
    boolean successful = super.delete(categorieModel, databaseWrapper);
    if(categorieModel.getMyIndicators()!=null) {
      for (IndicatorModel model : categorieModel.getMyIndicators()) {
        FlowManager.getModelAdapter(IndicatorModel.class).delete(model, databaseWrapper);
      }
    }
    categorieModel.indicators=null;
    return successful;
  }

  @Override
  public final long insert(CategorieModel categorieModel) {
    // Indicators are inserted after the category row. The returned value is the category's insert
    // result alone, and the indicator results are ignored.
    long successful = super.insert( categorieModel);
    if(categorieModel.getMyIndicators()!=null) {
      for (IndicatorModel model : categorieModel.getMyIndicators()) {
        FlowManager.getModelAdapter(IndicatorModel.class).insert(model);
      }
    }
    return successful;
  }

  @Override
  public final long insert(CategorieModel categorieModel, DatabaseWrapper databaseWrapper) {
    // Same as insert above, with every statement run on databaseWrapper.
    long successful = super.insert(categorieModel, databaseWrapper);
    if(categorieModel.getMyIndicators()!=null) {
      for (IndicatorModel model : categorieModel.getMyIndicators()) {
        FlowManager.getModelAdapter(IndicatorModel.class).insert(model,databaseWrapper);
      }
    }
    return successful;
  }

  @Override
  public final boolean save(CategorieModel categorieModel) {
    // Each adapter's save decides for its own model whether to insert or update. The returned flag
    // reflects only the category.
    boolean successful = super.save( categorieModel);
    if(categorieModel.getMyIndicators()!=null) {
      for (IndicatorModel model : categorieModel.getMyIndicators()) {
        FlowManager.getModelAdapter(IndicatorModel.class).save(model);
      }
    }
    return successful;
  }

  @Override
  public final boolean save(CategorieModel categorieModel, DatabaseWrapper databaseWrapper) {
    // Same as save above, with every statement run on databaseWrapper.
    boolean successful = super.save(categorieModel, databaseWrapper);
    if(categorieModel.getMyIndicators()!=null) {
      for (IndicatorModel model : categorieModel.getMyIndicators()) {
        FlowManager.getModelAdapter(IndicatorModel.class).save(model,databaseWrapper);
      }
    }
    return successful;
  }

  @Override
  public final boolean update(CategorieModel categorieModel) {
    // Indicators are updated after the category. A failed indicator update does not change the
    // returned flag.
    boolean successful = super.update( categorieModel);
    if(categorieModel.getMyIndicators()!=null) {
      for (IndicatorModel model : categorieModel.getMyIndicators()) {
        FlowManager.getModelAdapter(IndicatorModel.class).update(model);
      }
    }
    return successful;
  }

  @Override
  public final boolean update(CategorieModel categorieModel, DatabaseWrapper databaseWrapper) {
    // Same as update above, with every statement run on databaseWrapper.
    boolean successful = super.update(categorieModel, databaseWrapper);
    if(categorieModel.getMyIndicators()!=null) {
      for (IndicatorModel model : categorieModel.getMyIndicators()) {
        FlowManager.getModelAdapter(IndicatorModel.class).update(model,databaseWrapper);
      }
    }
    return successful;
  }
}

/*
 * Maps FormModel objects to and from rows of the FormModel SQLite table through DBFlow's
 * ModelAdapter, and carries each write over to the form's CategorieModel list. Every insert, save,
 * update and delete runs the base operation on the form row first. It then runs the same operation
 * on each entry of getMyCategories through the CategorieModel adapter, passing the caller's
 * DatabaseWrapper when one is given. The boolean or id returned reflects the form row alone.
 * loadFromCursor fills the scalar columns and then calls getMyCategories, so a loaded form has its
 * categories built as well.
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
 * Maps FormModel rows. An id not above 0 is generated on insert and written back to the model.
 * Insert, save, update and delete also cascade to the model's categories.
 */
public final class FormModel_Table extends ModelAdapter<FormModel> {

  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(FormModel.class, "id");

  public static final Property<Long> organizationId = new Property<Long>(FormModel.class, "organizationId");

  /**
   * month, coordinator, year and type are Integer columns, bound as longs and read back with
   * getIntOrDefault.
   */
  public static final Property<Integer> month = new Property<Integer>(FormModel.class, "month");

  public static final Property<Integer> coordinator = new Property<Integer>(FormModel.class, "coordinator");

  public static final Property<Integer> year = new Property<Integer>(FormModel.class, "year");

  /**
   * previousMonth and previousYear are the only nullable numeric columns: they are bound with
   * bindNumberOrNull and read back with a null default.
   */
  public static final Property<Integer> previousMonth = new Property<Integer>(FormModel.class, "previousMonth");

  public static final Property<Integer> previousYear = new Property<Integer>(FormModel.class, "previousYear");

  public static final Property<String> dateString = new Property<String>(FormModel.class, "dateString");

  public static final Property<Integer> type = new Property<Integer>(FormModel.class, "type");

  /**
   * Same order as the columns of the compiled insert, the update SET list and the creation query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,organizationId,month,coordinator,year,previousMonth,previousYear,dateString,type};

  public FormModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<FormModel> getModelClass() {
    return FormModel.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Property getProperty(String name) {
    // Backticks are added to a bare name before matching, so id and `id` both resolve; unknown
    // names throw.
    switch (QueryBuilder.quoteIfNeeded(name)) {

      case "`id`":
        return id;

      case "`organizationId`":
        return organizationId;

      case "`month`":
        return month;

      case "`coordinator`":
        return coordinator;

      case "`year`":
        return year;

      case "`previousMonth`":
        return previousMonth;

      case "`previousYear`":
        return previousYear;

      case "`dateString`":
        return dateString;

      case "`type`":
        return type;

      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");

    }
  }

  @Override
  public final String getTableName() {
    return "`FormModel`";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FormModel model, int start) {
    // An id not above 0 is bound as NULL, so that SQLite generates it.
    if (model.getId() > 0) {
      statement.bindLong(1 + start, model.getId());
    } else {
      statement.bindNull(1 + start);
    }
    // The other eight values follow at offsets 2 to 9 from start, in column order.
    statement.bindLong(2 + start, model.getOrganizationId());
    statement.bindLong(3 + start, model.getMonth());
    statement.bindLong(4 + start, model.getCoordinator());
    statement.bindLong(5 + start, model.getYear());
    statement.bindNumberOrNull(6 + start, model.getPreviousMonth());
    statement.bindNumberOrNull(7 + start, model.getPreviousYear());
    statement.bindStringOrNull(8 + start, model.getDateString());
    statement.bindLong(9 + start, model.getType());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FormModel model) {
    // Value 1 rewrites id and value 10 selects the row by it; both read the same field, so the key
    // stays the same.
    statement.bindLong(1, model.getId());
    statement.bindLong(2, model.getOrganizationId());
    statement.bindLong(3, model.getMonth());
    statement.bindLong(4, model.getCoordinator());
    statement.bindLong(5, model.getYear());
    statement.bindNumberOrNull(6, model.getPreviousMonth());
    statement.bindNumberOrNull(7, model.getPreviousYear());
    statement.bindStringOrNull(8, model.getDateString());
    statement.bindLong(9, model.getType());
    statement.bindLong(10, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, FormModel model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final boolean delete(FormModel model) {
    // delete Categories
    boolean deleted = super.delete(model);
    // Categories are deleted after the form row, whatever super.delete returned; the result
    // reports the form row only.
    if(model.getMyCategories()!=null){
      ModelAdapter<CategorieModel> adapter = FlowManager.getModelAdapter(CategorieModel.class);
      for (CategorieModel category : model.getMyCategories()) {
        adapter.delete(category);
      }
    }
    // The categories field is set to null after the cascade, even when no list was present.
    model.categories = null;


    return deleted;
  }

  @Override
  public final boolean delete(FormModel model, DatabaseWrapper wrapper) {
    // delete Categories
    boolean deleted = super.delete(model, wrapper);
    // Same steps as the overload above, but each category delete gets the caller's wrapper, so
    // every delete runs on one database connection.
    if(model.getMyCategories()!=null){
      ModelAdapter<CategorieModel> adapter = FlowManager.getModelAdapter(CategorieModel.class);
      for (CategorieModel category : model.getMyCategories()) {
        adapter.delete(category, wrapper);
      }
    }
    model.categories = null;


    return deleted;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FormModel model) {
    // Unlike bindToInsertStatement, the id is put even when it is 0 or below, so these values
    // carry the model's id as it is.
    values.put("`id`", model.getId());
    values.put("`organizationId`", model.getOrganizationId());
    values.put("`month`", model.getMonth());
    values.put("`coordinator`", model.getCoordinator());
    values.put("`year`", model.getYear());
    values.put("`previousMonth`", model.getPreviousMonth());
    values.put("`previousYear`", model.getPreviousYear());
    values.put("`dateString`", model.getDateString());
    values.put("`type`", model.getType());
  }

  @Override
  public final void updateAutoIncrement(FormModel model, Number id) {
    // Receives the key SQLite generated for a row inserted with a NULL id.
    model.setId(id.longValue());
  }

  @Override
  public final boolean exists(FormModel model, DatabaseWrapper wrapper) {
    // An id of 0 or below short-circuits to false without querying.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(FormModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes id as the first of nine values; binding NULL there for a non-positive id lets
    // AUTOINCREMENT assign it.
    return "INSERT INTO `FormModel`(`id`,`organizationId`,`month`,`coordinator`,`year`,`previousMonth`,`previousYear`,`dateString`,`type`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, FormModel model) {
    model.setId(cursor.getLongOrDefault("id"));
    model.setOrganizationId(cursor.getLongOrDefault("organizationId"));
    model.setMonth(cursor.getIntOrDefault("month"));
    model.setCoordinator(cursor.getIntOrDefault("coordinator"));
    model.setYear(cursor.getIntOrDefault("year"));
    // Passing null as the default keeps an absent previous month or year as null instead of 0.
    model.setPreviousMonth(cursor.getIntOrDefault("previousMonth", null));
    model.setPreviousYear(cursor.getIntOrDefault("previousYear", null));
    model.setDateString(cursor.getStringOrDefault("dateString"));
    model.setType(cursor.getIntOrDefault("type"));
    model.getMyCategories(); // construct CategorieModels
  }

  @Override
  public final long insert(FormModel model) {
    // insert Categories
    long inserted = super.insert(model);
    // Categories are inserted after the form row, so a generated form id is already in the model
    // by then; the method returns the form's insert result.
    if(model.getMyCategories()!=null){
      ModelAdapter<CategorieModel> adapter = FlowManager.getModelAdapter(CategorieModel.class);
      for (CategorieModel category : model.getMyCategories()) {
        adapter.insert(category);
      }
    }
    return inserted;
  }

  @Override
  public final long insert(FormModel model, DatabaseWrapper wrapper) {
    // insert Categories
    long inserted = super.insert(model, wrapper);
    // Wrapper variant: the form and every category are inserted through the same connection.
    if(model.getMyCategories()!=null){
      ModelAdapter<CategorieModel> adapter = FlowManager.getModelAdapter(CategorieModel.class);
      for (CategorieModel category : model.getMyCategories()) {
        adapter.insert(category, wrapper);
      }
    }
    return inserted;
  }

  @Override
  public final boolean save(FormModel model) {
    // save Categories
    boolean saved = super.save(model);
    // Each category is saved by its own adapter, which inserts or updates it whatever happened to
    // the form; only the form's save result is returned.
    if(model.getMyCategories()!=null){
      ModelAdapter<CategorieModel> adapter = FlowManager.getModelAdapter(CategorieModel.class);
      for (CategorieModel category : model.getMyCategories()) {
        adapter.save(category);
      }
    }
    return saved;
  }

  @Override
  public final boolean save(FormModel model, DatabaseWrapper wrapper) {
    // save Categories
    boolean saved = super.save(model, wrapper);
    // As above, with the caller's wrapper passed to each category save.
    if(model.getMyCategories()!=null){
      ModelAdapter<CategorieModel> adapter = FlowManager.getModelAdapter(CategorieModel.class);
      for (CategorieModel category : model.getMyCategories()) {
        adapter.save(category, wrapper);
      }
    }
    return saved;
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(FormModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Rows are identified by id alone; exists uses this clause to look for the row.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FormModel` WHERE `id`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Ten placeholders: nine SET values in column order, then the id for WHERE.
    return "UPDATE `FormModel` SET `id`=?,`organizationId`=?,`month`=?,`coordinator`=?,`year`=?,`previousMonth`=?,`previousYear`=?,`dateString`=?,`type`=? WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // No foreign keys link this table to categories, so the category cascade exists only in the
    // overridden methods here.
    return "CREATE TABLE IF NOT EXISTS `FormModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `organizationId` INTEGER, `month` INTEGER, `coordinator` INTEGER, `year` INTEGER, `previousMonth` INTEGER, `previousYear` INTEGER, `dateString` TEXT, `type` INTEGER)";
  }

  @Override
  public final boolean update(FormModel model) {
    // update Categories
    boolean updated = super.update(model);
    // Categories are updated after the form row, whatever its result; the return value reports the
    // form row only.
    if(model.getMyCategories()!=null){
      ModelAdapter<CategorieModel> adapter = FlowManager.getModelAdapter(CategorieModel.class);
      for (CategorieModel category : model.getMyCategories()) {
        adapter.update(category);
      }
    }

    return updated;
  }

  @Override
  public final boolean update(FormModel model, DatabaseWrapper wrapper) {
    // update Categories
    boolean updated = super.update(model, wrapper);
    // Wrapper variant of the same cascade, keeping every update on the caller's connection.
    if(model.getMyCategories()!=null){
      ModelAdapter<CategorieModel> adapter = FlowManager.getModelAdapter(CategorieModel.class);
      for (CategorieModel category : model.getMyCategories()) {
        adapter.update(category, wrapper);
      }
    }

    return updated;
  }
  @Override
  public final FormModel newInstance() {
    // DBFlow creates the empty model here before loadFromCursor fills it.
    return new FormModel();
  }
}

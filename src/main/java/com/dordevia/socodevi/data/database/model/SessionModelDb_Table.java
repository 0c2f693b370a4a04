/*
 * Converts SessionModelDb objects to and from rows of the SessionModelDb table for DBFlow.
 * loadFromCursor handles reading. Writing binds nine columns, either into ContentValues or into
 * positional statements for insert and update. On the way, null text fields become empty strings,
 * the photo flag becomes 1 or 0, and the date and photo list pass through this adapter's own
 * converters. The training is reduced to its id. The typed date and photo properties reach the
 * same converter objects at query time by looking up the registered adapter instance.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;
import java.util.List;

/**
 * Adapter for SessionModelDb. An id not above 0 is generated on insert and written back to the
 * model.
 */
public final class SessionModelDb_Table extends ModelAdapter<SessionModelDb> {
  /**
   * Static column handles used in query clauses such as getPrimaryConditionClause; each one names
   * a column of the creation query.
   */
  public static final Property<Long> id = new Property<Long>(SessionModelDb.class, "id");

  public static final Property<String> title = new Property<String>(SessionModelDb.class, "title");

  public static final Property<String> themes = new Property<String>(SessionModelDb.class, "themes");

  /**
   * Stored as a Long in an INTEGER column but exposed as Date. The getter casts FlowManager's
   * adapter for the model class to this type to reach dateConverter, so query values use the same
   * converter as reads and writes.
   */
  public static final TypeConvertedProperty<Long, Date> date = new TypeConvertedProperty<Long, Date>(SessionModelDb.class, "date",
      true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      SessionModelDb_Table adapter = (SessionModelDb_Table) FlowManager.getInstanceAdapter(modelClass);
      return adapter.dateConverter;
    }
  });

  public static final Property<String> comment = new Property<String>(SessionModelDb.class, "comment");

  public static final Property<String> answers = new Property<String>(SessionModelDb.class, "answers");

  public static final Property<Boolean> isHasPhoto = new Property<Boolean>(SessionModelDb.class, "isHasPhoto");

  /**
   * Stored as TEXT and exposed as List<String>, converted by this adapter's photoListConverter,
   * which is reached the same way as the date converter.
   */
  public static final TypeConvertedProperty<String, List<String>> photo = new TypeConvertedProperty<String, List<String>>(SessionModelDb.class, "photo",
      true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      SessionModelDb_Table adapter = (SessionModelDb_Table) FlowManager.getInstanceAdapter(modelClass);
      return adapter.photoListConverter;
    }
  });

  public static final Property<Long> training_id = new Property<Long>(SessionModelDb.class, "training_id");

  /**
   * Same order as the column list of the compiled insert and the SET part of the update.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,title,themes,date,comment,answers,isHasPhoto,photo,training_id};

  /**
   * Assigned in the constructor from the converter the holder has registered for Date. The cast
   * requires that converter to be a DateConverter.
   */
  private final DateConverter dateConverter;

  /**
   * One instance per adapter, shared by the binders, loadFromCursor and the photo property.
   */
  private final PhotoListConverter photoListConverter = new PhotoListConverter();

  public SessionModelDb_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<SessionModelDb> getModelClass() {
    return SessionModelDb.class;
  }

  @Override
  public final String getTableName() {
    return "`SessionModelDb`";
  }

  @Override
  public final SessionModelDb newInstance() {
    return new SessionModelDb();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, SessionModelDb model) {
    // A missing or null id falls back to getLongOrDefault's default.
    model.setId(cursor.getLongOrDefault("id"));
    // Title, themes and comment read a missing or NULL value as the empty string, matching the
    // writers, which store empty strings for null fields. answers has no such fallback.
    model.setTitle(cursor.getStringOrDefault("title", ""));
    model.setThemes(cursor.getStringOrDefault("themes", ""));
    int index_date = cursor.getColumnIndex("date");
    // When the date column is absent or NULL, the setter is not called, so the model keeps
    // whatever date it already had. The photo column below behaves the same way.
    if (index_date != -1 && !cursor.isNull(index_date)) {
      model.setDate(dateConverter.getModelValue(cursor.getLong(index_date)));
    }
    model.setComment(cursor.getStringOrDefault("comment", ""));
    model.setAnswers(cursor.getStringOrDefault("answers"));
    int index_isHasPhoto = cursor.getColumnIndex("isHasPhoto");
    // NULL or absent reads as false, mirroring the 1 or 0 that the binders write.
    if (index_isHasPhoto != -1 && !cursor.isNull(index_isHasPhoto)) {
      model.setHasPhoto(cursor.getBoolean(index_isHasPhoto));
    } else {
      model.setHasPhoto(false);
    }
    int index_photo = cursor.getColumnIndex("photo");
    if (index_photo != -1 && !cursor.isNull(index_photo)) {
      model.setPhoto(photoListConverter.getModelValue(cursor.getString(index_photo)));
    }
    int index_training_id = cursor.getColumnIndex("training_id");
    if (index_training_id != -1 && !cursor.isNull(index_training_id)) {
      // Only the training id is restored. The model gets a fresh TrainingModelDb with its id set
      // and nothing else loaded, and no query is run for it.
      model.setTraining(new TrainingModelDb());
      model.getTraining().setId(cursor.getLong(index_training_id));
    } else {
      model.setTraining(null);
    }
  }

  @Override
  public final void updateAutoIncrement(SessionModelDb model, Number id) {
    // Writes the key SQLite generated back to the model after an insert.
    model.setId(id.longValue());
  }

  @Override
  public final boolean exists(SessionModelDb model, DatabaseWrapper wrapper) {
    // An id of 0 or below is reported as absent without a query. For example, a session with id 0
    // is never looked up.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(SessionModelDb.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SessionModelDb model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Sessions are identified by id alone, the same key the update and delete queries use.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, SessionModelDb model) {
    values.put("`id`", model.getId());
    // Null text becomes the empty string, and a null date or photo list becomes SQL NULL. The
    // statement binders use the same mapping.
    values.put("`title`", model.getTitle() != null ? model.getTitle() : "");
    values.put("`themes`", model.getThemes() != null ? model.getThemes() : "");
    values.put("`date`", model.getDate() != null ? dateConverter.getDBValue(model.getDate()) : null);
    values.put("`comment`", model.getComment() != null ? model.getComment() : "");
    values.put("`answers`", model.getAnswers());
    // The boolean is stored as 1 or 0 in the INTEGER column.
    values.put("`isHasPhoto`", model.isHasPhoto() ? 1 : 0);
    values.put("`photo`", model.getPhoto() != null ? photoListConverter.getDBValue(model.getPhoto()) : null);
    // Only the training's id is stored, and a null training stores NULL.
    TrainingModelDb trainingModelDbref = model.getTraining();
    if (trainingModelDbref != null) {
      values.put("`training_id`", model.getTraining().getId());
    } else {
      values.putNull("`training_id`");
    }
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SessionModelDb model,
      int start) {
    // Positions 1 to 9 must follow the column order in getCompiledStatementQuery. Reordering
    // either side silently shifts values between columns. An id not above 0 is bound as NULL, so
    // that SQLite generates it.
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
    if (model.getThemes() != null) {
      statement.bindString(3 + start, model.getThemes());
    } else {
      statement.bindString(3 + start, "");
    }
    // The date is stored as the converter's number, or as NULL when the model has no date.
    statement.bindNumberOrNull(4 + start, model.getDate() != null ? dateConverter.getDBValue(model.getDate()) : null);
    if (model.getComment() != null) {
      statement.bindString(5 + start, model.getComment());
    } else {
      statement.bindString(5 + start, "");
    }
    // answers keeps NULL as NULL, unlike the other text columns.
    statement.bindStringOrNull(6 + start, model.getAnswers());
    statement.bindLong(7 + start, model.isHasPhoto() ? 1L : 0L);
    // The photo list is stored as the converter's string, or NULL when absent.
    statement.bindStringOrNull(8 + start, model.getPhoto() != null ? photoListConverter.getDBValue(model.getPhoto()) : null);
    TrainingModelDb trainingModelDbref = model.getTraining();
    // A null training binds NULL at position 9; otherwise only its id is bound.
    if (trainingModelDbref != null) {
      statement.bindLong(9 + start, model.getTraining().getId());
    } else {
      statement.bindNull(9 + start);
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, SessionModelDb model) {
    // Positions 1 to 9 mirror the insert binder without its start offset, and position 10 binds
    // the WHERE id. id is bound as is in both places, so the row keeps its key.
    statement.bindLong(1, model.getId());
    if (model.getTitle() != null) {
      statement.bindString(2, model.getTitle());
    } else {
      statement.bindString(2, "");
    }
    if (model.getThemes() != null) {
      statement.bindString(3, model.getThemes());
    } else {
      statement.bindString(3, "");
    }
    statement.bindNumberOrNull(4, model.getDate() != null ? dateConverter.getDBValue(model.getDate()) : null);
    if (model.getComment() != null) {
      statement.bindString(5, model.getComment());
    } else {
      statement.bindString(5, "");
    }
    statement.bindStringOrNull(6, model.getAnswers());
    statement.bindLong(7, model.isHasPhoto() ? 1L : 0L);
    statement.bindStringOrNull(8, model.getPhoto() != null ? photoListConverter.getDBValue(model.getPhoto()) : null);
    TrainingModelDb trainingModelDbref = model.getTraining();
    if (trainingModelDbref != null) {
      statement.bindLong(9, model.getTraining().getId());
    } else {
      statement.bindNull(9);
    }
    statement.bindLong(10, model.getId());
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SessionModelDb`(`id`,`title`,`themes`,`date`,`comment`,`answers`,`isHasPhoto`,`photo`,`training_id`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Ten placeholders: nine SET values and the WHERE id, in the order bindToUpdateStatement binds
    // them.
    return "UPDATE `SessionModelDb` SET `id`=?,`title`=?,`themes`=?,`date`=?,`comment`=?,`answers`=?,`isHasPhoto`=?,`photo`=?,`training_id`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Deletes by id only; the single placeholder takes the session's id.
    return "DELETE FROM `SessionModelDb` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Nothing cascades when the referenced training is deleted.
    return "CREATE TABLE IF NOT EXISTS `SessionModelDb`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `themes` TEXT, `date` INTEGER, `comment` TEXT, `answers` TEXT, `isHasPhoto` INTEGER, `photo` TEXT, `training_id` INTEGER, FOREIGN KEY(`training_id`) REFERENCES "
     + FlowManager.getTableName(TrainingModelDb.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final Property getProperty(String name) {
    // Accepts names with or without backticks; for example, "date" returns the converted date
    // property. Unknown names throw IllegalArgumentException.
    final String nameRaw = QueryBuilder.quoteIfNeeded(name);
    switch (nameRaw) {
      case "`id`": {
        return id;
      }
      case "`title`": {
        return title;
      }
      case "`themes`": {
        return themes;
      }
      case "`date`": {
        return date;
      }
      case "`comment`": {
        return comment;
      }
      case "`answers`": {
        return answers;
      }
      case "`isHasPhoto`": {
        return isHasPhoto;
      }
      case "`photo`": {
        return photo;
      }
      case "`training_id`": {
        return training_id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}

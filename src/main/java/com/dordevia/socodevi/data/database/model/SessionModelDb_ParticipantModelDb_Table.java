/*
 * Maps rows of the SessionModelDb_ParticipantModelDb table to and from model objects for DBFlow.
 * Each row links one ParticipantModelDb to one SessionModelDb. A row holds an auto-incremented
 * `_id` and the two referenced ids, while the model holds the full referenced objects. Writing
 * therefore reads each reference's getId(), and reading runs one extra select for each non-null
 * reference. The insert, compiled insert and update paths share the same binding code, shifted by
 * an offset, so the placeholder positions in each query string must stay in step with the bind
 * calls. After an insert, the new `_id` comes back to the model through updateAutoIncrement.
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

public final class SessionModelDb_ParticipantModelDb_Table extends ModelAdapter<SessionModelDb_ParticipantModelDb> {
  public static final Property<Long> _id = new Property<Long>(SessionModelDb_ParticipantModelDb.class, "_id");

  public static final Property<Long> participantModelDb_id = new Property<Long>(SessionModelDb_ParticipantModelDb.class, "participantModelDb_id");

  public static final Property<Long> sessionModelDb_id = new Property<Long>(SessionModelDb_ParticipantModelDb.class, "sessionModelDb_id");

  /**
   * Lists the three columns in the same order as the compiled insert and the SET part of the
   * update query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,participantModelDb_id,sessionModelDb_id};

  public SessionModelDb_ParticipantModelDb_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SessionModelDb_ParticipantModelDb> getModelClass() {
    return SessionModelDb_ParticipantModelDb.class;
  }

  @Override
  public final String getTableName() {
    return "`SessionModelDb_ParticipantModelDb`";
  }

  @Override
  public final SessionModelDb_ParticipantModelDb newInstance() {
    return new SessionModelDb_ParticipantModelDb();
  }

  @Override
  public final Number getAutoIncrementingId(SessionModelDb_ParticipantModelDb model) {
    // Returns the primitive `_id` boxed as a Long. exists() treats a value not above 0 as meaning
    // no stored row.
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      SessionModelDb_ParticipantModelDb model) {
    // Fills the compiled insert. `_id` goes to position 1, then bindToInsertStatement with start 1
    // puts the participant id at 2 and the session id at 3, matching the three placeholders of
    // getCompiledStatementQuery.
    statement.bindLong(1, model._id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, SessionModelDb_ParticipantModelDb model) {
    // A missing or null `_id` column yields getLongOrDefault's default instead of failing.
    model._id = cursor.getLongOrDefault("_id");
    int index_participantModelDb_id = cursor.getColumnIndex("participantModelDb_id");
    // Only a present, non-null key column triggers a lookup. Otherwise the reference is cleared to
    // null, so a reused model does not keep an old participant.
    if (index_participantModelDb_id != -1 && !cursor.isNull(index_participantModelDb_id)) {
      // Loads the whole participant with a separate single-row query on its `id`. Reading many
      // link rows therefore costs one extra query per non-null reference.
      model.participantModelDb = SQLite.select()
          .from(ParticipantModelDb.class)
          .where().and(ParticipantModelDb_Table.id.eq(cursor.getLong(index_participantModelDb_id)))
          .querySingle();
    } else {
      model.participantModelDb = null;
    }
    int index_sessionModelDb_id = cursor.getColumnIndex("sessionModelDb_id");
    if (index_sessionModelDb_id != -1 && !cursor.isNull(index_sessionModelDb_id)) {
      // Same lookup for the session, keyed on SessionModelDb_Table.id and cleared to null below
      // when the column is absent or NULL.
      model.sessionModelDb = SQLite.select()
          .from(SessionModelDb.class)
          .where().and(SessionModelDb_Table.id.eq(cursor.getLong(index_sessionModelDb_id)))
          .querySingle();
    } else {
      model.sessionModelDb = null;
    }
  }

  @Override
  public final boolean exists(SessionModelDb_ParticipantModelDb model, DatabaseWrapper wrapper) {
    // A model whose `_id` is 0 or negative counts as unsaved without touching the database.
    // Otherwise the database is asked whether a row matching the `_id` clause exists.
    return model._id > 0 && SQLite.selectCountOf()
    .from(SessionModelDb_ParticipantModelDb.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SessionModelDb_ParticipantModelDb model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Rows are identified by `_id` alone, the same key the update and delete queries use in their
    // WHERE clause.
    clause.and(_id.eq(model._id));
    return clause;
  }

  @Override
  public final void updateAutoIncrement(SessionModelDb_ParticipantModelDb model, Number id) {
    // Stores the key SQLite generated on insert, narrowing the Number with longValue().
    model._id = id.longValue();
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues,
      SessionModelDb_ParticipantModelDb model) {
    // ContentValues form of the full row: `_id` first, then the two reference ids added by
    // bindToInsertValues.
    contentValues.put("`_id`", model._id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, SessionModelDb_ParticipantModelDb model
      ) {
    // A null reference is stored as SQL NULL. A set reference contributes only whatever its
    // getId() returns at that moment, not the rest of the object.
    ParticipantModelDb participantModelDbref = model.participantModelDb;
    if (participantModelDbref != null) {
      values.put("`participantModelDb_id`", participantModelDbref.getId());
    } else {
      values.putNull("`participantModelDb_id`");
    }
    SessionModelDb sessionModelDbref = model.sessionModelDb;
    if (sessionModelDbref != null) {
      values.put("`sessionModelDb_id`", sessionModelDbref.getId());
    } else {
      values.putNull("`sessionModelDb_id`");
    }
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      SessionModelDb_ParticipantModelDb model, int start) {
    // With start 0, the two ids fill positions 1 and 2 of getInsertStatementQuery, which leaves
    // `_id` out so SQLite assigns it. With start 1, they follow the `_id` bound by
    // bindToStatement.
    ParticipantModelDb participantModelDbref = model.participantModelDb;
    if (participantModelDbref != null) {
      statement.bindLong(1 + start, participantModelDbref.getId());
    } else {
      statement.bindNull(1 + start);
    }
    SessionModelDb sessionModelDbref = model.sessionModelDb;
    if (sessionModelDbref != null) {
      statement.bindLong(2 + start, sessionModelDbref.getId());
    } else {
      statement.bindNull(2 + start);
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      SessionModelDb_ParticipantModelDb model) {
    // Positions 1 to 3 fill the SET list and position 4 fills the WHERE clause. `_id` is bound in
    // both places, so the row keeps its key.
    statement.bindLong(1, model._id);
    ParticipantModelDb participantModelDbref = model.participantModelDb;
    if (participantModelDbref != null) {
      statement.bindLong(2, participantModelDbref.getId());
    } else {
      statement.bindNull(2);
    }
    SessionModelDb sessionModelDbref = model.sessionModelDb;
    if (sessionModelDbref != null) {
      statement.bindLong(3, sessionModelDbref.getId());
    } else {
      statement.bindNull(3);
    }
    statement.bindLong(4, model._id);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Omits `_id` so AUTOINCREMENT picks the key, leaving two placeholders that are bound from
    // start 0.
    return "INSERT INTO `SessionModelDb_ParticipantModelDb`(`participantModelDb_id`,`sessionModelDb_id`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SessionModelDb_ParticipantModelDb`(`_id`,`participantModelDb_id`,`sessionModelDb_id`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SessionModelDb_ParticipantModelDb` SET `_id`=?,`participantModelDb_id`=?,`sessionModelDb_id`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SessionModelDb_ParticipantModelDb` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Neither foreign key declares a cascade, since both use NO ACTION. The referenced table names
    // are resolved through FlowManager each time this query is built.
    return "CREATE TABLE IF NOT EXISTS `SessionModelDb_ParticipantModelDb`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `participantModelDb_id` INTEGER, `sessionModelDb_id` INTEGER, FOREIGN KEY(`participantModelDb_id`) REFERENCES "
     + FlowManager.getTableName(ParticipantModelDb.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`sessionModelDb_id`) REFERENCES "
     + FlowManager.getTableName(SessionModelDb.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final ModelSaver<SessionModelDb_ParticipantModelDb> createSingleModelSaver() {
    // Selects DBFlow's auto-increment saver, which works with getAutoIncrementingId, the two
    // insert queries and updateAutoIncrement above.
    return new AutoIncrementModelSaver<SessionModelDb_ParticipantModelDb>();
  }

  @Override
  public final Property getProperty(String name) {
    // Names are backtick-quoted first when they are not already, so both "_id" and "`_id`"
    // resolve. Any other name, such as another table's column, throws IllegalArgumentException.
    final String nameRaw = QueryBuilder.quoteIfNeeded(name);
    switch (nameRaw) {
      case "`_id`": {
        return _id;
      }
      case "`participantModelDb_id`": {
        return participantModelDb_id;
      }
      case "`sessionModelDb_id`": {
        return sessionModelDb_id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}

/*
 * Maps RegisterParticipantForm rows, each an answer tied to one register and one participant, to
 * and from the `RegisterParticipantForm` SQLite table through DBFlow. The register and participant
 * ids are read from the nested RegisterModelDb and ParticipantModelDb objects. Together they form
 * a composite primary key, and each is also a foreign key. The binding methods fill the ? slots of
 * the SQL strings defined near the end of the class in column order. A null nested object binds
 * NULL and a null answer binds an empty string. Loading rebuilds both nested objects as new
 * instances that carry only their ids.
 */
package com.dordevia.socodevi.data.database.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.IConditional;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class RegisterParticipantForm_Table extends ModelAdapter<RegisterParticipantForm> {

  public static final Property<Long> register_id = new Property<Long>(RegisterParticipantForm.class, "register_id");

  public static final Property<Long> participant_id = new Property<Long>(RegisterParticipantForm.class, "participant_id");

  public static final Property<String> answer = new Property<String>(RegisterParticipantForm.class, "answer");

  /**
   * The column order register_id, participant_id, answer matches the insert SQL and the SET part
   * of the update SQL.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{register_id,participant_id,answer};

  public RegisterParticipantForm_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<RegisterParticipantForm> getModelClass() {
    return RegisterParticipantForm.class;
  }

  @Override
  public final String getTableName() {
    return "`RegisterParticipantForm`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, RegisterParticipantForm model) {
    // Only the nested objects' ids are stored; a null register or participant puts NULL in its
    // column.
    if (model.getRegister() != null) {
      values.put("`register_id`", Long.valueOf(model.getRegister().getId()));
    } else {
      values.putNull("`register_id`");
    }

    if (model.getParticipant() != null) {
      values.put("`participant_id`", Long.valueOf(model.getParticipant().getId()));
    } else {
      values.putNull("`participant_id`");
    }

    values.put("`answer`", model.getAnswer() != null ? model.getAnswer() : "");
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, RegisterParticipantForm model, int start) {
    if (model.getRegister() != null) {
      statement.bindLong(1 + start, model.getRegister().getId());
    } else {
      statement.bindNull(1 + start);
    }

    if (model.getParticipant() != null) {
      statement.bindLong(2 + start, model.getParticipant().getId());
    } else {
      statement.bindNull(2 + start);
    }

    if (model.getAnswer() != null) {
      statement.bindString(3 + start, model.getAnswer());
    } else {
      statement.bindString(3 + start, "");
    }
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, RegisterParticipantForm model) {
    // The two slots match `WHERE register_id=? AND participant_id=?` in the delete SQL, in that
    // order.
    if (model.getRegister() != null) {
      statement.bindLong(1, model.getRegister().getId());
    } else {
      statement.bindNull(1);
    }

    if (model.getParticipant() != null) {
      statement.bindLong(2, model.getParticipant().getId());
    } else {
      statement.bindNull(2);
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, RegisterParticipantForm model) {
    // Slots 1 to 3 are the SET values and slots 4 and 5 are the WHERE key. Both pairs are read
    // from the same nested objects, so the row is matched and rewritten under its current key.
    if (model.getRegister() != null) {
      statement.bindLong(1, model.getRegister().getId());
    } else {
      statement.bindNull(1);
    }

    if (model.getParticipant() != null) {
      statement.bindLong(2, model.getParticipant().getId());
    } else {
      statement.bindNull(2);
    }

    if (model.getAnswer() != null) {
      statement.bindString(3, model.getAnswer());
    } else {
      statement.bindString(3, "");
    }

    if (model.getRegister() != null) {
      statement.bindLong(4, model.getRegister().getId());
    } else {
      statement.bindNull(4);
    }

    if (model.getParticipant() != null) {
      statement.bindLong(5, model.getParticipant().getId());
    } else {
      statement.bindNull(5);
    }
  }

  @Override
  public final boolean exists(RegisterParticipantForm model, DatabaseWrapper wrapper) {
    // There is no id guard here, so a count query always runs, filtered on both key columns.
    return SQLite.selectCountOf()
    .from(RegisterParticipantForm.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(RegisterParticipantForm model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Each key column is matched to the nested object's id. When the nested object is null, the
    // column is compared with a null value instead of an id.
    clause.and((model.getRegister() != null ? register_id.eq(model.getRegister().getId()) : register_id.eq((IConditional) null)));
    clause.and((model.getParticipant() != null ? participant_id.eq(model.getParticipant().getId()) : participant_id.eq((IConditional) null)));
    return clause;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets callers pass either the bare or the backquoted column name.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`register_id`": {
        return register_id;
      }
      case "`participant_id`": {
        return participant_id;
      }
      case "`answer`": {
        return answer;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `RegisterParticipantForm` SET `register_id`=?,`participant_id`=?,`answer`=? WHERE `register_id`=? AND `participant_id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `RegisterParticipantForm`(`register_id`,`participant_id`,`answer`) VALUES (?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `RegisterParticipantForm` WHERE `register_id`=? AND `participant_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The primary key spans both id columns, so one answer is stored per register and participant
    // pair. The referenced table names for RegisterModelDb and ParticipantModelDb come from
    // FlowManager when this method is called.
    return "CREATE TABLE IF NOT EXISTS `RegisterParticipantForm`(`register_id` INTEGER, `participant_id` INTEGER, `answer` TEXT, PRIMARY KEY(`register_id`, `participant_id`), FOREIGN KEY(`register_id`) REFERENCES " + FlowManager.getTableName(RegisterModelDb.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION, FOREIGN KEY(`participant_id`) REFERENCES " + FlowManager.getTableName(ParticipantModelDb.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, RegisterParticipantForm model) {
    // getColumnIndex returns -1 when the cursor lacks the column. That case, like a NULL value,
    // leaves the register null.
    int index_register_id = cursor.getColumnIndex("register_id");
    if (index_register_id != -1 && !cursor.isNull(index_register_id)) {

      model.setRegister(new RegisterModelDb());
      // Only the id is set on the new RegisterModelDb; its title, form and project are not loaded
      // here.
      model.getRegister().setId(cursor.getLong(index_register_id));
    } else {

      model.setRegister(null);
    }
    int index_participant_id = cursor.getColumnIndex("participant_id");
    if (index_participant_id != -1 && !cursor.isNull(index_participant_id)) {

      model.setParticipant(new ParticipantModelDb());
      // As with the register, the new ParticipantModelDb carries only its id.
      model.getParticipant().setId(cursor.getLong(index_participant_id));
    } else {

      model.setParticipant(null);
    }
    // A missing or NULL answer is loaded as an empty string, which mirrors how a null answer is
    // written.
    model.setAnswer(cursor.getStringOrDefault("answer", ""));
  }

  @Override
  public final RegisterParticipantForm newInstance() {
    return new RegisterParticipantForm();
  }
}

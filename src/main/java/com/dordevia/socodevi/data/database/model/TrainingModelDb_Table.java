/*
 * Maps TrainingModelDb objects onto the `TrainingModelDb` table for DBFlow and carries every write
 * on to the model's SessionModelDb list. Rows are keyed by an `id` the model supplies, with no
 * auto-increment. Text columns store an empty string in place of null, and the linked project is
 * kept only as its code in `project_code`. Each save, insert, update and delete override first
 * runs the base operation on the training row, then repeats it on each session from
 * getDbSessions() through the SessionModelDb adapter, returning only the training row's result.
 * Column binding order must follow the SQL strings in this class.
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

public final class TrainingModelDb_Table extends ModelAdapter<TrainingModelDb> {
    public static final Property<String> form = new Property(TrainingModelDb.class, "form");
    public static final Property<Long> id = new Property(TrainingModelDb.class, "id");
    public static final Property<String> instructors = new Property(TrainingModelDb.class, "instructors");
    public static final Property<String> project_code = new Property(TrainingModelDb.class, "project_code");
    public static final Property<String> title = new Property(TrainingModelDb.class, "title");
    public static final Property<String> type = new Property(TrainingModelDb.class, "type");
    /**
     * Order follows the column order of the creation SQL and the compiled insert.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, title, type, instructors, form, project_code};

    public final Class<TrainingModelDb> getModelClass() {
        return TrainingModelDb.class;
    }

    public TrainingModelDb_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final void bindToDeleteStatement(DatabaseStatement statement, TrainingModelDb model) {
        statement.bindLong(1, model.getId());
    }

    /**
     * With start 0, fills the six placeholders of getCompiledStatementQuery. Null text fields bind
     * as "", so a stored title is never NULL and reloads as "". A missing project binds NULL, and
     * a project whose code is null also ends as NULL through bindStringOrNull.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, TrainingModelDb model, int start) {
        statement.bindLong(start + 1, model.getId());
        if (model.getTitle() != null) {
            statement.bindString(start + 2, model.getTitle());
        } else {
            statement.bindString(start + 2, "");
        }
        if (model.getType() != null) {
            statement.bindString(start + 3, model.getType());
        } else {
            statement.bindString(start + 3, "");
        }
        if (model.getInstructors() != null) {
            statement.bindString(start + 4, model.getInstructors());
        } else {
            statement.bindString(start + 4, "");
        }
        if (model.getForm() != null) {
            statement.bindString(start + 5, model.getForm());
        } else {
            statement.bindString(start + 5, "");
        }
        if (model.getProject() != null) {
            statement.bindStringOrNull(start + 6, model.getProject().getCode());
        } else {
            statement.bindNull(start + 6);
        }
    }

    /**
     * SET uses positions 1 to 6 and WHERE uses position 7, with both ids read from getId(). The
     * row updated is therefore the one whose id equals the model's current id.
     */
    public final void bindToUpdateStatement(DatabaseStatement statement, TrainingModelDb model) {
        statement.bindLong(1, model.getId());
        if (model.getTitle() != null) {
            statement.bindString(2, model.getTitle());
        } else {
            statement.bindString(2, "");
        }
        if (model.getType() != null) {
            statement.bindString(3, model.getType());
        } else {
            statement.bindString(3, "");
        }
        if (model.getInstructors() != null) {
            statement.bindString(4, model.getInstructors());
        } else {
            statement.bindString(4, "");
        }
        if (model.getForm() != null) {
            statement.bindString(5, model.getForm());
        } else {
            statement.bindString(5, "");
        }
        if (model.getProject() != null) {
            statement.bindStringOrNull(6, model.getProject().getCode());
        } else {
            statement.bindNull(6);
        }
        statement.bindLong(7, model.getId());
    }

    /**
     * Handles nulls the same way as the statement binders: an empty string for text fields and
     * NULL for an absent project. A project whose code is null is passed to put as null, which
     * ContentValues stores as NULL.
     */
    public final void bindToInsertValues(ContentValues values, TrainingModelDb model) {
        values.put("`id`", Long.valueOf(model.getId()));
        values.put("`title`", model.getTitle() != null ? model.getTitle() : "");
        values.put("`type`", model.getType() != null ? model.getType() : "");
        values.put("`instructors`", model.getInstructors() != null ? model.getInstructors() : "");
        values.put("`form`", model.getForm() != null ? model.getForm() : "");
        if (model.getProject() != null) {
            values.put("`project_code`", model.getProject().getCode());
        } else {
            values.putNull("`project_code`");
        }
    }

    /**
     * Always runs the count query, even for an id of 0, because ids in this table are not assigned
     * by the database.
     */
    public final boolean exists(TrainingModelDb model, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf(new IProperty[0]).from(TrainingModelDb.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    public final OperatorGroup getPrimaryConditionClause(TrainingModelDb model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(Long.valueOf(model.getId())));
        return clause;
    }

    /**
     * Matches the back-quoted form of the name; any other name maps to -1 and throws.
     */
    public final Property getProperty(String name) {
        int i;
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(name);
        switch (quoteIfNeeded) {
            case "`instructors`":
                i = 3;
                break;
            case "`title`":
                i = 1;
                break;
            case "`form`":
                i = 4;
                break;
            case "`type`":
                i = 2;
                break;
            case "`id`":
                i = 0;
                break;
            case "`project_code`":
                i = 5;
                break;
            default:
                i = -1;
                break;
        }
        switch (i) {
            case 0:
                return id;
            case 1:
                return title;
            case 2:
                return type;
            case 3:
                return instructors;
            case 4:
                return form;
            case 5:
                return project_code;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public final String getTableName() {
        return "`TrainingModelDb`";
    }

    /**
     * `id` is a plain INTEGER primary key, so each row takes whatever id the model carries. The
     * project foreign key points at ProjectModel's `code`, and NO ACTION leaves trainings in place
     * when a project is removed.
     */
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `TrainingModelDb`(`id` INTEGER, `title` TEXT, `type` TEXT, `instructors` TEXT, `form` TEXT, `project_code` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_code`) REFERENCES " + FlowManager.getTableName(ProjectModel.class) + "(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    /**
     * Saves the training row before its sessions. The returned value reflects only the training
     * row, so a failing session save does not change it. A null session list skips the cascade
     * entirely.
     */
    public final boolean save(TrainingModelDb model, DatabaseWrapper wrapper) {
        boolean superResult = super.save(model, wrapper);
        if (model.getDbSessions() != null) {
            ModelAdapter<SessionModelDb> adapter1 = FlowManager.getModelAdapter(SessionModelDb.class);
            for (SessionModelDb cur : model.getDbSessions()) {
                adapter1.save(cur, wrapper);
            }
        }
        return superResult;
    }

    /**
     * Deletes the training row before its sessions, then sets model.sessions to null whatever the
     * delete results were.
     */
    public final boolean delete(TrainingModelDb model, DatabaseWrapper wrapper) {
        boolean superResult = super.delete(model, wrapper);
        if (model.getDbSessions() != null) {
            ModelAdapter<SessionModelDb> adapter1 = FlowManager.getModelAdapter(SessionModelDb.class);
            for (SessionModelDb cur : model.getDbSessions()) {
                adapter1.delete(cur, wrapper);
            }
        }
        model.sessions = null;
        return superResult;
    }

    /**
     * Same cascade and clearing as the wrapper version, but with no explicit wrapper passed to
     * either adapter.
     */
    public final boolean delete(TrainingModelDb model) {
        boolean superResult = super.delete(model);
        if (model.getDbSessions() != null) {
            ModelAdapter<SessionModelDb> adapter1 = FlowManager.getModelAdapter(SessionModelDb.class);
            for (SessionModelDb cur : model.getDbSessions()) {
                adapter1.delete(cur);
            }
        }
        model.sessions = null;
        return superResult;
    }

    /**
     * The empty-string defaults mirror the binders, so a text field saved as null comes back as
     * "". The project is rebuilt as a new ProjectModel holding only its code; no other project
     * fields are read. The return value of the final getDbSessions() call is discarded.
     */
    public final void loadFromCursor(FlowCursor cursor, TrainingModelDb model) {
        int index_project_code;
        model.setId(cursor.getLongOrDefault("id"));
        model.setTitle(cursor.getStringOrDefault("title", ""));
        model.setType(cursor.getStringOrDefault("type", ""));
        model.setInstructors(cursor.getStringOrDefault("instructors", ""));
        model.setForm(cursor.getStringOrDefault("form", ""));
        index_project_code = cursor.getColumnIndex("project_code");
        if (index_project_code == -1 || cursor.isNull(index_project_code)) {
            model.setProject(null);
        } else {
            model.setProject(new ProjectModel());
            model.getProject().setCode(cursor.getString(index_project_code));
        }
        model.getDbSessions();
    }

    public final TrainingModelDb newInstance() {
        return new TrainingModelDb();
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `TrainingModelDb` SET `id`=?,`title`=?,`type`=?,`instructors`=?,`form`=?,`project_code`=? WHERE `id`=?";
    }

    /**
     * Same cascade as save(model, wrapper), but with no explicit wrapper.
     */
    public final boolean save(TrainingModelDb model) {
        boolean superResult = super.save(model);
        if (model.getDbSessions() != null) {
            ModelAdapter<SessionModelDb> adapter1 = FlowManager.getModelAdapter(SessionModelDb.class);
            for (SessionModelDb cur : model.getDbSessions()) {
                adapter1.save(cur);
            }
        }
        return superResult;
    }

    /**
     * Returns the training insert's result. Each session is inserted after it, and the session
     * results are dropped.
     */
    public final long insert(TrainingModelDb model) {
        long superResult = super.insert(model);
        if (model.getDbSessions() != null) {
            ModelAdapter<SessionModelDb> adapter1 = FlowManager.getModelAdapter(SessionModelDb.class);
            for (SessionModelDb cur : model.getDbSessions()) {
                adapter1.insert(cur);
            }
        }
        return superResult;
    }

    /**
     * Sessions are updated, not saved, so a session with no existing row is not added by this
     * path.
     */
    public final boolean update(TrainingModelDb model) {
        boolean superResult = super.update(model);
        if (model.getDbSessions() != null) {
            ModelAdapter<SessionModelDb> adapter1 = FlowManager.getModelAdapter(SessionModelDb.class);
            for (SessionModelDb cur : model.getDbSessions()) {
                adapter1.update(cur);
            }
        }
        return superResult;
    }

    /**
     * Wrapper form of update(model): the training row first, then each session on the same
     * wrapper.
     */
    public final boolean update(TrainingModelDb model, DatabaseWrapper wrapper) {
        boolean superResult = super.update(model, wrapper);
        if (model.getDbSessions() != null) {
            ModelAdapter<SessionModelDb> adapter1 = FlowManager.getModelAdapter(SessionModelDb.class);
            for (SessionModelDb cur : model.getDbSessions()) {
                adapter1.update(cur, wrapper);
            }
        }
        return superResult;
    }

    /**
     * Wrapper form of insert(model). The same wrapper is passed to every session insert, so all
     * writes go through one connection.
     */
    public final long insert(TrainingModelDb model, DatabaseWrapper wrapper) {
        long superResult = super.insert(model, wrapper);
        if (model.getDbSessions() != null) {
            ModelAdapter<SessionModelDb> adapter1 = FlowManager.getModelAdapter(SessionModelDb.class);
            for (SessionModelDb cur : model.getDbSessions()) {
                adapter1.insert(cur, wrapper);
            }
        }
        return superResult;
    }

    /**
     * Used with bindToInsertStatement at start 0. Unlike the join table, `id` is supplied by the
     * model rather than left to SQLite.
     */
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `TrainingModelDb`(`id`,`title`,`type`,`instructors`,`form`,`project_code`) VALUES (?,?,?,?,?,?)";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `TrainingModelDb` WHERE `id`=?";
    }
}

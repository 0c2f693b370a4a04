// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the end of a query chain. It renders the chain's SQL with its values as parameters and runs it
// on the database of the chain's table; rows are loaded through that table's adapter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModelQueriable<T> implements ModelQueriable<T> {
    private final Class<T> table;

    BaseModelQueriable(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    public abstract String toSql(List<Object> args);

    static String join(List<? extends SQLOperator> operators, String separator, List<Object> args) {
        StringBuilder sql = new StringBuilder();
        for (SQLOperator operator : operators) {
            if (sql.length() > 0) sql.append(separator);
            sql.append(operator.toSql(args));
        }
        return sql.toString();
    }

    private List<T> load(DatabaseWrapper wrapper, boolean single) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<Object> args = new ArrayList<>();
        String sql = toSql(args);
        List<T> models = new ArrayList<>();
        try (FlowCursor cursor = wrapper.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
                if (single) break;
            }
        }
        return models;
    }

    private DatabaseWrapper writable() {
        return FlowManager.getWritableDatabaseForTable(table);
    }

    @Override
    public List<T> queryList() {
        return load(writable(), false);
    }

    @Override
    public T querySingle() {
        List<T> models = load(writable(), true);
        return models.isEmpty() ? null : models.get(0);
    }

    /** The first column of the first row; SQLiteDoneException when there is no row. */
    public long longValue() {
        return longValue(writable());
    }

    private long longValue(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(toSql(args));
        try {
            DatabaseWrapper.bind(statement.getStatement(), args);
            return statement.getStatement().simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /** For a count: whether it counts more than zero rows. */
    public boolean hasData(DatabaseWrapper wrapper) {
        return longValue(wrapper) > 0;
    }

    /** Runs an UPDATE or DELETE and returns the number of rows it changed. */
    public long executeUpdateDelete() {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = writable().compileStatement(toSql(args));
        try {
            DatabaseWrapper.bind(statement.getStatement(), args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public void execute() {
        executeUpdateDelete();
    }

    public void query() {
        executeUpdateDelete();
    }
}

// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: saves or deletes
// one model in a queued transaction, then calls its listener on the main thread.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

/**
 * Keeps a strong reference to the listener, where DBFlow's AsyncModel holds it weakly, and offers
 * only save and delete.
 */
public class AsyncModel<TModel> {
    public interface OnModelChangedListener<T> {
        void onModelChanged(T model);
    }

    private final TModel model;
    private OnModelChangedListener<TModel> listener;

    public AsyncModel(TModel model) {
        this.model = model;
    }

    public AsyncModel<TModel> withListener(OnModelChangedListener<TModel> listener) {
        this.listener = listener;
        return this;
    }

    public void save() {
        run(wrapper -> adapter().save(model, wrapper));
    }

    public void delete() {
        run(wrapper -> adapter().delete(model, wrapper));
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<TModel> adapter() {
        return FlowManager.getModelAdapter((Class<TModel>) model.getClass());
    }

    private void run(ITransaction transaction) {
        FlowManager.getDatabaseForTable(model.getClass()).beginTransactionAsync(transaction)
                .success(t -> {
                    if (listener != null) listener.onModelChanged(model);
                })
                .execute();
    }
}

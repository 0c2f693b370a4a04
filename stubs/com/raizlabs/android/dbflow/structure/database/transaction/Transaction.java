// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: an ITransaction
// with its callbacks. execute() queues it on one background thread and calls back on the main
// thread; executeSync() runs it and calls back on the calling thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Transaction {
    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    /**
     * DBFlow 4 hands execute() to the database definition's own transaction manager and its queue;
     * this stub uses one static daemon thread that every database shares.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DBFlow Transaction Queue");
        thread.setDaemon(true);
        return thread;
    });

    private final ITransaction transaction;
    private final DatabaseDefinition database;
    private final Success success;
    private final Error error;

    private Transaction(Builder builder) {
        transaction = builder.transaction;
        database = builder.database;
        success = builder.success;
        error = builder.error;
    }

    public void execute() {
        QUEUE.execute(() -> {
            Throwable failure = null;
            try {
                database.executeTransaction(transaction);
            } catch (Throwable t) {
                failure = t;
            }
            final Throwable thrown = failure;
            new Handler(Looper.getMainLooper()).post(() -> callBack(thrown));
        });
    }

    public void executeSync() {
        Throwable failure = null;
        try {
            database.executeTransaction(transaction);
        } catch (Throwable t) {
            failure = t;
        }
        callBack(failure);
    }

    private void callBack(Throwable failure) {
        if (failure == null) {
            if (success != null) success.onSuccess(this);
        } else if (error != null) {
            error.onError(this, failure);
        } else {
            throw new RuntimeException("An exception occurred while executing a transaction", failure);
        }
    }

    public static final class Builder {
        private final ITransaction transaction;
        private final DatabaseDefinition database;
        private Success success;
        private Error error;

        public Builder(ITransaction transaction, DatabaseDefinition database) {
            this.transaction = transaction;
            this.database = database;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Builder error(Error error) {
            this.error = error;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }

        public void execute() {
            build().execute();
        }
    }
}

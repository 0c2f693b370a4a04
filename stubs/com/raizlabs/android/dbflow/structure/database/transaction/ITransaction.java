// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: a unit of work
// run inside one database transaction.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface ITransaction {
    void execute(DatabaseWrapper databaseWrapper);
}

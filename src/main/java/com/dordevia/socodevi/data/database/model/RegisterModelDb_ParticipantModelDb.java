/*
 * Holds one link row joining a RegisterModelDb to a ParticipantModelDb, identified by a generated
 * long key; its adapter reads and writes these package-private fields directly.
 */
package com.dordevia.socodevi.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public final class RegisterModelDb_ParticipantModelDb extends BaseModel {
    /**
     * Stays 0 until the adapter stores the generated key after an insert.
     */
    long _id;

    ParticipantModelDb participantModelDb;

    RegisterModelDb registerModelDb;

    public final ParticipantModelDb getParticipantModelDb() {
        return this.participantModelDb;
    }

    public final void setParticipantModelDb(ParticipantModelDb participantModelDb) {
        this.participantModelDb = participantModelDb;
    }

    public final RegisterModelDb getRegisterModelDb() {
        return this.registerModelDb;
    }

    public final void setRegisterModelDb(RegisterModelDb registerModelDb) {
        this.registerModelDb = registerModelDb;
    }

    public final long getId() {
        return this._id;
    }
}

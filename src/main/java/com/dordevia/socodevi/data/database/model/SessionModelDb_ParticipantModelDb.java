/*
 * Holds one link between a SessionModelDb and a ParticipantModelDb, together with its own _id, as
 * a DBFlow BaseModel. The id can be read but this class offers no setter for it.
 */
package com.dordevia.socodevi.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public final class SessionModelDb_ParticipantModelDb extends BaseModel {

  long _id;

  ParticipantModelDb participantModelDb;

  SessionModelDb sessionModelDb;

  public final long getId() {
    return _id;
  }

  public final ParticipantModelDb getParticipantModelDb() {
    return participantModelDb;
  }

  public final SessionModelDb getSessionModelDb() {
    return sessionModelDb;
  }

  public final void setParticipantModelDb(ParticipantModelDb participantModelDb) {
    this.participantModelDb = participantModelDb;
  }

  public final void setSessionModelDb(SessionModelDb sessionModelDb) {
    this.sessionModelDb = sessionModelDb;
  }
}

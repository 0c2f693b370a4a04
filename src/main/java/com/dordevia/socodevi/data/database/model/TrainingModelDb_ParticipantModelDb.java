/*
 * Holds one link between a training and a participant, with an id of its own, as a DBFlow
 * BaseModel whose fields code in this package can set directly.
 */
package com.dordevia.socodevi.data.database.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public final class TrainingModelDb_ParticipantModelDb extends BaseModel {
  /**
   * Has a getter but no setter, so only code in this package assigns it.
   */
  long _id;

  TrainingModelDb trainingModelDb;

  ParticipantModelDb participantModelDb;

  public final long getId() {
    return this._id;
  }

  public final TrainingModelDb getTrainingModelDb() {
    return this.trainingModelDb;
  }

  public final ParticipantModelDb getParticipantModelDb() {
    return this.participantModelDb;
  }

  public final void setTrainingModelDb(final TrainingModelDb trainingModelDb) {
    this.trainingModelDb = trainingModelDb;
  }

  public final void setParticipantModelDb(final ParticipantModelDb participantModelDb) {
    this.participantModelDb = participantModelDb;
  }
}

/*
 * Converts an ActionType into a switch-friendly int by indexing this table with the constant's
 * ordinal: CREATE gives 1, VALIDATE 2 and DELETE 3.
 */
package com.dordevia.socodevi.presentation.datacollectionsync;

import com.dordevia.socodevi.data.database.model.ActionModel;

public final class ActionTypeSwitchMap {
  /**
   * Sized to the number of ActionType constants, so any constant not assigned in the static block
   * keeps 0.
   */
  public static final int[] $SwitchMap$com$dordevia$socodevi$data$database$model$ActionModel$ActionType = new int[ActionModel.ActionType.values().length];

  static {
    $SwitchMap$com$dordevia$socodevi$data$database$model$ActionModel$ActionType[ActionModel.ActionType.CREATE.ordinal()] = 1;
    $SwitchMap$com$dordevia$socodevi$data$database$model$ActionModel$ActionType[ActionModel.ActionType.VALIDATE.ordinal()] = 2;
    $SwitchMap$com$dordevia$socodevi$data$database$model$ActionModel$ActionType[ActionModel.ActionType.DELETE.ordinal()] = 3;
  }
}

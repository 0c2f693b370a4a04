/*
 * The details screen of one training as its presenter drives it: loading, the training, its
 * sessions, and an empty state.
 */
package com.dordevia.socodevi.presentation.trainingdetails;

import androidx.annotation.Nullable;

import com.dordevia.socodevi.data.database.model.SessionModelDb;
import com.dordevia.socodevi.data.database.model.TrainingModelDb;

import java.util.List;

import unnamed.MvpView;

public interface TrainingDetailsView extends MvpView {
    void showLoading(boolean loading);

    /**
     * Instructors may be null, so the view needs a display for a training without any.
     */
    void setInstructors(@Nullable String instructors);

    void showEmptyState(boolean empty);

    void showSessions(List<SessionModelDb> sessionModels);

    void showTraining(TrainingModelDb training);
}

/*
 * The trainings list screen its presenter drives: loading, empty and error states, the trainings
 * themselves, and opening the sync screen.
 */
package com.dordevia.socodevi.presentation.trainings;

import com.dordevia.socodevi.data.database.model.TrainingModelDb;

import java.util.List;

import unnamed.MvpView;

public interface TrainingView extends MvpView {
    void showLoading(boolean loading);

    void showEmptyState(boolean empty);

    void showError(int messageRes);

    void showTrainings(List<TrainingModelDb> trainings);

    void openSyncScreen();
}

/*
 * Declares what a session screen must offer its presenter: loading and edit states, the session
 * with its participants and form, photos added or removed by filename, a person form, an
 * unsaved-changes prompt, the save outcome and errors.
 */
package com.dordevia.socodevi.presentation.session;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.dordevia.socodevi.data.database.model.EntityModelDb;
import com.dordevia.socodevi.data.database.model.ParticipantModelDb;
import com.dordevia.socodevi.data.database.model.SessionModelDb;

import java.util.List;

import unnamed.FormFieldModel;
import unnamed.MvpView;

public interface SessionView extends MvpView {
    void showLoading(boolean loading);

    void close();

    void showSession(SessionModelDb session);

    void showNoParticipants(boolean empty);

    void showParticipants(List<ParticipantModelDb> participants, List<Long> participation);

    void showForm(FormFieldModel formField);

    void setEditMode(boolean enabled);

    void onPhotoAdded(String filename, Bitmap photo);

    void onPhotoRemoved(String filename);

    void setAddPhotoEnabled(boolean enabled);

    void showPersonForm(EntityModelDb person);

    void showUnsavedChangesDialog();

    void onSessionSaved(boolean sent);

    /**
     * The resource may be null, so an implementation must handle a missing message instead of
     * assuming an int.
     */
    void showError(@Nullable Integer messageRes);

    void showPhotoError();
}

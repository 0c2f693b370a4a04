/*
 * Commands a presenter sends to the data collection form screen for loading state, rendering a
 * FormFieldModel, confirmation prompts and outcome messages.
 */
package com.dordevia.socodevi.presentation.datacollectionform;

import com.dordevia.socodevi.data.database.model.ValidationFormModel;

import unnamed.FormFieldModel;
import unnamed.MvpView;

public interface DataCollectionFormView extends MvpView {
    void setSaveEnabled(boolean enabled);

    void setLoading(boolean loading);

    void setEmptyFormVisible(boolean visible);

    void showSentMessage(boolean formSent, boolean sentAsDraft);

    void showDraftSaved();

    void finishForm();

    void showForm(FormFieldModel field);

    void confirmClear();

    /**
     * This is the one member returning a value, so the presenter reads form validity back from the
     * view.
     */
    boolean isValid();

    void confirmClose();

    void confirmSend(FormFieldModel field);

    void openValidationForm(ValidationFormModel validationFormModel);

    void showError(Integer messageRes);
}

package com.dordevia.socodevi.presentation.datacollectionform;

import com.dordevia.socodevi.data.database.model.ValidationFormModel;

import unnamed.FormFieldModel;
import unnamed.MvpView;

public interface DataCollectionFormView extends MvpView {
    void setSaveEnabled(boolean enabled);

    void setLoading(boolean loading);

    void setEmptyFormVisible(boolean visible);

    void setButtonsState(boolean hasNext, boolean hasPrevious);

    void showProgress();

    void finishForm();

    void showValidation(FormFieldModel field);

    void clearForm();

    boolean isValid();

    void saveForm();

    void showFormError(FormFieldModel field);

    /**
     * The model's entity and group may be null when no key was stored. A loaded group carries only
     * its id.
     */
    void showForm(ValidationFormModel validationFormModel);

    void showPosition(Integer position);
}

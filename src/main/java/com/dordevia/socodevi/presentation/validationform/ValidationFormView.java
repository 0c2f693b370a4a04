package com.dordevia.socodevi.presentation.validationform;

import unnamed.FormFieldModel;
import unnamed.MvpView;

public interface ValidationFormView extends MvpView {
    void showLoading(boolean show);

    void closeScreen();

    void setEntityLabel(String title);

    void showForm(FormFieldModel formField);

    /**
     * Checks every visible field (valid and ticked) and commits the answers into the form.
     */
    boolean validateForm();

    void confirmSave();

    void showSaveResult(boolean isConnected);

    void showError(Integer message);
}

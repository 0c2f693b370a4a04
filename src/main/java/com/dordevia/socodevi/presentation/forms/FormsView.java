package com.dordevia.socodevi.presentation.forms;

import unnamed.MvpView;

public interface FormsView extends MvpView {
    /**
     * Errors and values are addressed by field key, not by step position.
     */
    void showFieldError(String key, String value);

    void showTitle(String name);

    void showFieldValue(String key, String value);

    void showStep(int position);

    void close();

    void showSaved();
}

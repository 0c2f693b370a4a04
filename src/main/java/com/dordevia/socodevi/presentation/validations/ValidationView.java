/*
 * The validations list as its presenter drives it: loading and empty states, and the validation
 * forms to show.
 */
package com.dordevia.socodevi.presentation.validations;

import java.util.List;

import com.dordevia.socodevi.data.database.model.ValidationFormModel;

import unnamed.MvpView;

public interface ValidationView extends MvpView {
    void showValidations(List<ValidationFormModel> validations);

    void showLoading(boolean show);

    void showEmpty(boolean show);
}

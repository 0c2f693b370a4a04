/*
 * Operations for the forms screen, which shows a default or secondary tab for an organization and
 * date, toggles loading and reports errors as text.
 */
package com.dordevia.socodevi.presentation.forms;

import unnamed.MvpView;

public interface FormsView extends MvpView {
    void displaySecondaryTab(String organizationId, String date);

    void showError(String error);

    void displayDefaultTab(String organizationId, String date);

    void showTab(int tab);

    void hideLoading();

    void showLoading();
}

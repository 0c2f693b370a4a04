/*
 * Display operations for the sync screen: separate visibility toggles for error, empty, progress
 * and success states, plus enabling sync and export, a count, messages and export confirmation.
 */
package com.dordevia.socodevi.presentation.datacollectionsync;

import unnamed.MvpView;

public interface DataCollectionSyncView extends MvpView {
    void setErrorVisible(boolean visible);

    void setSyncEnabled(boolean enabled);

    void setExportEnabled(boolean enabled);

    void setEmptyVisible(boolean visible);

    void setProgressVisible(boolean visible);

    void setSuccessVisible(boolean visible);

    void showCount(int count);

    void showMessage(int messageRes);

    void confirmExport();
}

/*
 * The training sync screen as its presenter drives it: loading, a sync button, empty, error and
 * success panels, a count and toasts.
 */
package com.dordevia.socodevi.presentation.trainingsync;

import androidx.annotation.StringRes;

import unnamed.MvpView;

public interface SyncView extends MvpView {
    void showLoading(boolean show);

    void setSyncButtonEnabled(boolean enabled);

    void showEmptyState(boolean show);

    void showErrorState(boolean show);

    void showSuccessState(boolean show);

    void showCount(int count);

    void showToast(@StringRes int messageStringId);
}

package com.dordevia.socodevi.presentation.choice;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;

import java.util.List;

import unnamed.MvpView;

public interface ChoiceView extends MvpView {
    void showErrorCode(int errorCode);

    void setBusy(boolean busy);

    void showMessage(String message);

    void showDialog();

    void hideDialog();

    void setRefreshing(Boolean refreshing);

    void navigateBack();

    void showSyncState(Boolean completed);

    void onRetry();

    /**
     * Gets the LiveData itself, so the view can follow later work state changes, not one snapshot.
     */
    void showWorkInfo(LiveData<List<WorkInfo>> workInfoLivedata);

    void showGroups(int selectedIndex, List<String> groups);
}

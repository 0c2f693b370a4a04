/*
 * Contract the choice screen offers its presenter for enabling actions, showing the user and
 * groups, navigating to login or either module, and observing WorkManager job status through
 * LiveData.
 */
package com.dordevia.socodevi.presentation.choice;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;

import java.util.List;

import unnamed.MvpView;

public interface ChoiceView extends MvpView {
    void showMessage(int messageRes);

    void setLogoutEnabled(boolean enabled);

    void showUsername(String username);

    void openLogin();

    void confirmLogout();

    void setImpactcoopEnabled(Boolean enabled);

    void openDordevia();

    void setDordeviaEnabled(Boolean enabled);

    void openImpactcoop();

    void showWorkInfo(LiveData<List<WorkInfo>> workInfoLivedata);

    void showGroups(int selectedIndex, List<String> groups);
}

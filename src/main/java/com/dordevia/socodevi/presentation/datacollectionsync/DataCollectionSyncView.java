package com.dordevia.socodevi.presentation.datacollectionsync;

import unnamed.MvpView;

/**
 * Every method returns void, so the view never reports state back to its caller.
 */
public interface DataCollectionSyncView extends MvpView {
    void setCompleted(boolean completed);

    void setCancelable(boolean cancelable);

    void setSyncing(boolean value);

    void setRetryEnabled(boolean value);

    void setProgressVisible(boolean visible);

    void setOffline(boolean v);

    void showCount(int count);

    void showActionCount(int resInt);

    void resetSync();
}

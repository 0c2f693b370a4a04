package com.dordevia.socodevi.presentation.impactcoopselection;

import unnamed.MvpView;

public interface ImpactCoopSelectionView extends MvpView {
    void showCoop(long id, String name);

    void showEmpty();

    /**
     * Takes two separate id and name pairs, in parameter order.
     */
    void showCoopDetails(long id, String name, long id1, String name1);

    void setLoading(boolean shouldLoad);

    void clearSelection();

    void selectCoop(long id, String name);

    void finish();

    void showConfirm();

    void clearSearchQuery();
}

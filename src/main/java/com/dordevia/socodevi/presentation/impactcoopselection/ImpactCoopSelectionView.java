/*
 * View contract for the coop selection flow, letting a presenter move among projects, a coop,
 * families and categories, open sync or validations, toggle loading, clear the search query, or
 * finish.
 */
package com.dordevia.socodevi.presentation.impactcoopselection;

import unnamed.MvpView;

public interface ImpactCoopSelectionView extends MvpView {
    void showCoop(long projectId, String projectLabel);

    void openDataSync();

    void showCategories(long projectId, String parentCategoryCode, long entityId, String entityLabel);

    void setLoading(boolean shouldLoad);

    void openValidations();

    void showFamilies(long projectId, String projectLabel);

    void finish();

    void showProjects();

    void clearSearchQuery();
}

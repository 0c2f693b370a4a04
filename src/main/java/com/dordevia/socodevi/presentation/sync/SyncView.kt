package com.dordevia.socodevi.presentation.sync

import unnamed.MvpView

/**
 * The list of monthly forms waiting to be sent, as SyncPresenter drives it.
 */
interface SyncView : MvpView {

    fun showProgress(visible: Boolean)

    fun showErrorText(visible: Boolean)

    fun showForms(formsToSync: List<SyncItem>)

    fun updateForms(formsToSync: List<SyncItem>)

    fun openForms(organizationId: String, organizationLabel: String, date: String, type: Int)

    fun showNoInternetError()
}

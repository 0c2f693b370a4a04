package com.dordevia.socodevi.presentation.performcoopselection

import unnamed.MvpView

/**
 * The projects and organizations host as DordeviaPresenter drives it.
 */
interface DordeviaView : MvpView {

    fun showOrganizationList()

    fun openSync()

    fun setErrorVisible(visible: Boolean)

    fun clearSearch()

    fun openForms(organizationId: String, organizationLabel: String)

    fun showProjectForms(projectId: String, projectLabel: String)
}

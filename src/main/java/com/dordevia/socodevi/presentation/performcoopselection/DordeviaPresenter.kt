/*
 * Turns view events into navigation calls on DordeviaView. Each selection clears the search before
 * navigating. An activity result decides between showing the error text and reloading the list.
 */
package com.dordevia.socodevi.presentation.performcoopselection

import android.app.Activity
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.data.database.model.ProjectModel
import unnamed.BaseActivityPresenter

class DordeviaPresenter: BaseActivityPresenter<DordeviaView>() {

    fun loadOrganizations() {
        view?.showOrganizationList()
    }

    fun onSyncClicked() {
        view?.openSync()
    }

    fun handleActivityResult(resultCode: Int) {
        // Any code other than RESULT_OK, including a cancellation, shows the error and leaves the
        // current fragment in place.
        if (resultCode != Activity.RESULT_OK) {
            view?.setErrorVisible(true)
        } else {
            view?.setErrorVisible(false)
            view?.showOrganizationList()
        }
    }

    /**
     * Organizations open the forms activity by id, while projects at 254 stay in this activity and
     * are identified by code.
     */
    fun onOrganizationSelected(organizationModel: OrganizationModel) {
        view?.clearSearch()
        view?.openForms(organizationModel.id, organizationModel.label)
    }

    fun onProjectSelected(projectModel: ProjectModel) {
        view?.clearSearch()
        view?.showProjectForms(projectModel.code, projectModel.label)
    }

}

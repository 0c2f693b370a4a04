package com.dordevia.socodevi.presentation.impactcoopselection

import android.app.Activity
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.ProjectModel
import unnamed.AppLogger
import unnamed.BaseActivityPresenter
import unnamed.DatabaseRepository

/**
 * Turns user selections into view navigation. Only openFamilyEntity reads the database.
 */
class ImpactcoopSelectionPresenter(private val dbFlowService: DatabaseRepository) :
  BaseActivityPresenter<ImpactCoopSelectionView>() {
  fun loadImpactcoopList() {
    view?.showProjects()
  }

  fun openImpactcoopProject(projectModel: ProjectModel) {
    view?.clearSearchQuery()
    // The search query is cleared before switching lists so old filter text does not carry over.
    view?.showFamilies(projectModel.id, projectModel.label)
  }

  fun openProject(projectModel: ProjectModel) {
    view?.clearSearchQuery()
    view?.showCoop(projectModel.id, projectModel.label)

  }

  fun openFamilyEntity(selectedProjectCode: String, entityModel: EntityModelDb) {
    // Only the project code is kept by the activity, so the id is resolved here. A missing project
    // is logged and nothing opens.
    val projectModel = dbFlowService.getProjectByCode(selectedProjectCode)

    if (projectModel == null) {
      AppLogger.warn("Not able to find project from code $selectedProjectCode")
    } else {
      // Open the list of categories for the selected family
      view?.showCategories(
        projectModel.id,
        "family",
        entityModel.localId,
        entityModel.label
      )
    }
  }

  fun openDataSync() {
    view?.openDataSync()
  }

  /**
   * Handle the result transmitted by the sync activity. As soon as the results are properly ok the project list is
   * reloaded.
   *
   * @param resultCode The result transmitted by the DataSync activity
   */
  fun handleSyncResult(resultCode: Int) {
    // If all is ok, then reload the data
    if (resultCode == Activity.RESULT_OK) {
      view?.setLoading(false)
      view?.showProjects()
    } else {
      view?.setLoading(false)
    }
  }

  fun openValidation() {
    // Start the validation activity
    view?.openValidations()
  }
}

/*
 * Drives a forms screen. selectDate stores the organization and date and, when asked to reload,
 * fetches the management-tools and raw-data forms together. It saves both forms locally and then
 * shows the requested tab. onTabSelected later asks the view to display a tab using the stored
 * organization and date.
 */
package com.dordevia.socodevi.presentation.forms

import com.dordevia.socodevi.data.database.model.FormModel
import com.dordevia.socodevi.data.database.model.KEY_MANAGEMENT_TOOLS_TYPE
import com.dordevia.socodevi.data.database.model.KEY_RAW_DATA_TYPE
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import unnamed.AppLogger
import unnamed.BaseActivityPresenter
import unnamed.DatabaseRepository
import unnamed.GatewayService
import unnamed.NetworkException
import unnamed.TextHolder

class FormsPresenter(
   val dbFlowService: DatabaseRepository,
   private val gatewayService: GatewayService,
   private val cacheService: TextHolder
) : BaseActivityPresenter<FormsView>() {

   /**
    * Tab index 1 is routed to displayDefaultTab in onTabSelected.
    */
   private val defaultTab = 1
   lateinit var organizationId: String
   /**
    * Tab index 0 is routed to displaySecondaryTab, and nothing in this class changes it.
    */
   private var lastTab = 0

   private fun loadForms(tab: Int) {
      disposables.add(

         Single.zip(
            gatewayService.getManagementToolsForm(organizationId),
            gatewayService.getRawDataForm(organizationId),
            BiFunction<FormModel, FormModel, Array<FormModel>> { t1: FormModel, t2: FormModel ->
               // Both forms are stored locally before the view is updated
               dbFlowService.saveForm(t1, organizationId, KEY_MANAGEMENT_TOOLS_TYPE).blockingAwait()
               // If either save fails, blockingAwait throws inside the zipper, so the error
               // callback runs and no tab is shown.
               dbFlowService.saveForm(t2, organizationId, KEY_RAW_DATA_TYPE).blockingAwait()
               arrayOf(t1, t2)
            }
         ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
               // This runs only after both fetches and both saves succeed, and the emitted array
               // is ignored.
               view?.hideLoading()
               view?.showTab(tab)
            }, { throwable ->
               AppLogger.error(throwable)
               onLoadError(throwable)
            })
      )
   }

   private fun onLoadError(error: Throwable) {
      view?.hideLoading()
      // Only a NetworkException supplies its own message, while every other error gets the same
      // fixed text.
      if (error is NetworkException) {
         view?.showError(error.message())
      } else {
         view?.showError("")
      }
   }

   fun setRefreshing(refreshing: Boolean) {
   }

   fun selectDate(organizationId: String, date: String, tab: Int, reload: Boolean) {
      this.organizationId = organizationId
      // The date is kept in cacheService so onTabSelected can hand it to the view later.
      cacheService.value = date
      view?.showLoading()
      if (reload) {
         loadForms(tab)
      } else {
         view?.hideLoading()
         view?.showTab(tab)
      }
   }

   /**
    * A tab of 1 shows the default tab and 0 the secondary one, while null or any other value does
    * nothing. selectDate must run first, because reading the unset lateinit organizationId throws.
    */
   fun onTabSelected(tab: Int?) {
      if (tab == defaultTab) {
         view?.displayDefaultTab(organizationId, cacheService.value)
      } else if (tab == lastTab) {
         view?.displaySecondaryTab(organizationId, cacheService.value)
      }
   }
}

/*
 * Presenter for a screen where a logged-in user picks a group, starts an offline data sync and
 * opens one of two modules. loadUser has to run first, because it is the only place that sets the
 * stored authentication model that the other methods read. Groups come from the repository through
 * Rx and are kept in memory, so selectGroup can turn a list position back into a group. Sync runs
 * as unique WorkManager work named "BPO", and the view watches it through LiveData.
 */
package com.dordevia.socodevi.presentation.choice

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.AuthenticationModelDb
import com.dordevia.socodevi.data.database.model.GroupModel
import com.dordevia.socodevi.data.database.model.Permission
import com.dordevia.socodevi.workers.BpoWorker
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import io.sentry.protocol.User
import java.util.concurrent.TimeUnit
import unnamed.AppLogger
import unnamed.BaseActivityPresenter
import unnamed.DataMapper
import unnamed.DatabaseRepository
import unnamed.GatewayService
import unnamed.SharedPreferenceService

class ChoicePresenter(
    private val sharedPreferenceService: SharedPreferenceService,
    private val dbFlowService: DatabaseRepository,
    gatewayService: GatewayService,
    dataConverter: DataMapper,
    private val context: Context
) : BaseActivityPresenter<ChoiceView>() {

    /**
     * Set only by loadUser. Methods that check isInitialized do nothing until loadUser has found a
     * model.
     */
    private lateinit var authenticationModelDb: AuthenticationModelDb

    /**
     * Null until loadGroups succeeds. Its order matches the labels sent to the view, so
     * selectGroup can map positions back to groups.
     */
    private var groups: List<GroupModel>? = null

    /**
     * The view is handed the LiveData for later updates, while the returned pair is read once
     * here. The get call blocks for up to two seconds and throws if the query hasn't finished by
     * then.
     */
    fun getSyncState(): Pair<Boolean, Int> {
        val workInfoLiveData = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData("BPO")
        view?.showWorkInfo(workInfoLiveData)

        val data = WorkManager.getInstance(context).getWorkInfosForUniqueWork("BPO").get(2, TimeUnit.SECONDS)
        if (!data.isNullOrEmpty()) {
            val info = data[0]
            // Example: running work that reported 40 gives (true, 40). Work without a PROGRESS
            // value, such as finished work, gives (false, 100).
            return Pair(info.state == WorkInfo.State.RUNNING, info.progress.getInt("PROGRESS", 100))
        }
        // Reached when no BPO work has ever been enqueued.
        return Pair(false, 0)
    }

    fun setConnected(connected: Boolean) {
        view?.setLogoutEnabled(connected)
    }

    fun downloadOfflineData(connected: Boolean, force: Boolean = false) {
        if (!this::authenticationModelDb.isInitialized) {
            AppLogger.warning("Authentication model is not initialized")
            return
        }
        // Sync only if not sync been done
        if (authenticationModelDb.isOfflineDataLoaded && !force) {
            AppLogger.info("Data for offline mode already available")
            return
        }
        // This check comes after the loaded check, so users who already have offline data get no
        // offline error.
        if (!connected) {
            AppLogger.error("Not able to download data for offline mode: device is not connected")
            view?.showMessage(R.string.login_error_no_offline_data)
            return
        }

        val work = OneTimeWorkRequest.Builder(BpoWorker::class.java).build()
        // With KEEP, a request is dropped if BPO work already exists, so repeated calls never
        // start a second sync. The force flag only skips the loaded check.
        WorkManager.getInstance(context).enqueueUniqueWork("BPO", ExistingWorkPolicy.KEEP, work)

        val workInfoLiveData = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData("BPO")
        view?.showWorkInfo(workInfoLiveData)
    }

    fun selectGroup(i: Int) {
        if (!this::authenticationModelDb.isInitialized) {
            AppLogger.warning("Authentication model is not initialized")
            return
        }

        // Position 0 stands for no group, so the others are shifted by one. For example, i = 3
        // picks groups[2]. If groups is still null, null is saved.
        val group: GroupModel? = if (i > 0) {
            groups?.get(i - 1)
        } else {
            null
        }

        dbFlowService.saveSelectedGroup(authenticationModelDb.code, group)
    }

    fun navigateToImpactCoop() {
        if (authenticationModelDb.hasPermission(Permission.CAN_ACCESS_IMPACTCOOP)) {
            view?.openImpactcoop()
        }
    }

    fun loadUser() {
        // Checks run in order: login flag, stored model, then permissions. Each failure sends the
        // user to the login screen.
        if (!sharedPreferenceService.isLoggedIn) {
            AppLogger.info("User not logged in. Redirecting to login screen.")
            dbFlowService.reset()
            view?.openLogin()
            return
        }

        val authenticationModel = dbFlowService.getAuthenticationModel()
        if (authenticationModel == null) {
            AppLogger.error("Not able to access authentication level. Logging out.")
            logout()
            return
        }

        // Assigned before the permission check, so the model is set even on the logout path.
        authenticationModelDb = authenticationModel
        if (authenticationModelDb.hasNoPermission()) {
            AppLogger.warning("User don't have any access right. Logging out.")
            logout()
            return
        }

        view?.setDordeviaEnabled(authenticationModelDb.hasPermission(Permission.CAN_ACCESS_DORDEVIA))
        view?.setImpactcoopEnabled(authenticationModelDb.hasPermission(Permission.CAN_ACCESS_IMPACTCOOP))
        view?.showUsername(authenticationModelDb.username)

        val user = User()
        user.username = authenticationModelDb.username
        Sentry.setUser(user)
        Sentry.setExtra("versionName", "1.0")
        Sentry.setExtra("versionCode", 1.toString())
    }

    fun loadGroups() {
        if (!this::authenticationModelDb.isInitialized) {
            AppLogger.warning("Authentication model is not initialized")
            return
        }

        // Added to disposables so the subscription can be disposed with the presenter. The query
        // runs on io and the view is updated on the main thread.
        disposables.add(dbFlowService.getGroups(authenticationModelDb.code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError =  {
                    t ->
                    AppLogger.error(t, "An error occurred while retrieving group list")
                },
                onSuccess = {
                    t ->
                    groups = t

                    var selectedGroupIndex = -1
                    for (i in 0 until t.size) {
                        // selectedGroupIndex stays -1 if no group matches the current one, so
                        // index 0 means nothing is selected. Example: the current group at t[2]
                        // gives position 3, matching the shift in selectGroup.
                        val group = t[i]
                        if (group.id == authenticationModelDb.currentGroup?.id) {
                            selectedGroupIndex = i
                            break
                        }
                    }
                    val index = selectedGroupIndex + 1
                    var selectedPosition = index
                    // No group selected yet and only one available: select it automatically
                    if (index == 0 && t.size == 1) {
                        // The choice is saved straight to the database so that it survives
                        // restarts.
                        authenticationModelDb.currentGroup = t[0]
                        FlowManager.getModelAdapter(AuthenticationModelDb::class.java).save(authenticationModelDb, FlowManager.getWritableDatabaseForTable(AuthenticationModelDb::class.java))
                        selectedPosition = 1
                    }
                    // Show groups from simple list
                    val groupsModel = t.map {
                        // Only the labels go to the view, in the same order as groups.
                        it.label
                    }
                    view?.showGroups(selectedPosition, groupsModel)
                }))
    }

    fun logout() {
        // Preferences are cleared first, then the stored model is deleted and the repository
        // reset, and only then does the login screen open.
        sharedPreferenceService.clear()

        val currentAuthenticationModel = dbFlowService.getAuthenticationModel()
        if(currentAuthenticationModel != null) {
            FlowManager.getModelAdapter(AuthenticationModelDb::class.java).delete(currentAuthenticationModel, FlowManager.getWritableDatabaseForTable(AuthenticationModelDb::class.java))
        }
        dbFlowService.reset()
        view?.openLogin()
    }

    fun onLogoutClicked() {
        // This only asks the view for confirmation; nothing is cleared here.
        view?.confirmLogout()
    }

    fun navigateToDordeVia() {
        if (authenticationModelDb.hasPermission(Permission.CAN_ACCESS_DORDEVIA)) {
            view?.openDordevia()
        }
    }
}

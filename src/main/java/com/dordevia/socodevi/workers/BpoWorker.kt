/*
 * Downloads projects and trainings from the gateway, replaces the local tables with them, then
 * links each training to its stored project, converts it and saves it. After that it fetches and
 * saves the registers of each project. Progress is published as a rising percentage from 0 to 95.
 * The three service fields are lateinit and must be assigned before doWork runs. The projectModel
 * field caches the last project looked up while trainings are being mapped.
 */
package com.dordevia.socodevi.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.dordevia.socodevi.data.api.model.FullProjectModel
import com.dordevia.socodevi.data.api.model.TrainingModel
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import com.raizlabs.android.dbflow.config.FlowManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.DataMapper
import unnamed.DatabaseRepository
import unnamed.GatewayService
import unnamed.AppLogger
import unnamed.DatabaseException
import java.util.concurrent.TimeUnit

class BpoWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {

    /**
     * Key under which the integer progress values 0, 15, 30, 55, 65 and 95 are published to
     * observers of this work.
     */
    private val DATA_CURRENT_PROGRESS = "PROGRESS"

    /**
     * Holds the project found by the most recent lookup, shared across iterations of the training
     * mapping. It may hold null when a lookup finds nothing.
     */
    private var projectModel: ProjectModel? = null

    /**
     * Not set by the constructor; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gatewayService: GatewayService

    lateinit var dataConverter: DataMapper

    lateinit var dbFlowService: DatabaseRepository

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        setProgressAsync(workDataOf(DATA_CURRENT_PROGRESS to 0))

        // Each remote call blocks this IO thread for up to 240 seconds. A timeout makes
        // blockingGet throw, which ends the work.
        val onlineProjects: List<FullProjectModel> =
            gatewayService.getFullProjects().timeout(240, TimeUnit.SECONDS).blockingGet()

        setProgressAsync(workDataOf(DATA_CURRENT_PROGRESS to 15))

        Thread.sleep(2000)

        val onlineTrainings: List<TrainingModel> =
            gatewayService.getTrainings().timeout(240, TimeUnit.SECONDS).blockingGet()

        setProgressAsync(workDataOf(DATA_CURRENT_PROGRESS to 30))

        // Runs only after both downloads have succeeded, so a network failure above leaves the
        // previous offline data in place.
        dbFlowService.clearTables()

        dbFlowService
            .saveFullProjects(onlineProjects)
            .blockingAwait(240, TimeUnit.SECONDS)

        setProgressAsync(workDataOf(DATA_CURRENT_PROGRESS to 55))

        val mappedTrainings = onlineTrainings
            .map {

                ProjectTraining(
                    // Reuse the last loaded project while consecutive trainings belong to it
                    projectModel = if (projectModel != null && it.projectId == projectModel!!.id) {

                        projectModel!!

                    } else {

                        // For projectIds 4, 4, 7 this branch runs for the first 4 and for 7: two
                        // lookups for three trainings. A null result fails the check above, so the
                        // next training with that id queries again.
                        projectModel =
                            dbFlowService.getProjectById(it.projectId)
                        projectModel
                    },
                    trainingModel = it
                )
            }.filter {
                // Drops trainings whose project is not stored locally, which keeps the !! below
                // from failing.
                it.projectModel != null
            }.map {
                dataConverter.saveTraining(
                    trainingModel = it.trainingModel,
                    project = it.projectModel!!
                )
            }

        setProgressAsync(workDataOf(DATA_CURRENT_PROGRESS to 65))

        dbFlowService.saveTrainings(mappedTrainings)
            .blockingAwait(240, TimeUnit.SECONDS)

        setProgressAsync(workDataOf(DATA_CURRENT_PROGRESS to 95))

        AppLogger.info("Saving registers")
        onlineProjects.forEach { onlineProject ->

            val currProject = dbFlowService.getProjectById(onlineProject.id)

            currProject?.let {
                // A DatabaseException for one project is logged and the loop moves on to the next
                // project; any other exception ends the work.
                try {
                    gatewayService.getRegisters(onlineProject.id)
                        .map { registersList ->
                            registersList.map {
                                dataConverter.saveRegister(it, currProject)
                            }
                        }.map {
                            it.map {
                                // Saves each register through the DBFlow model adapter on the
                                // table's writable database. It then saves that register's
                                // participant forms with a blocking call that has no timeout.
                                val dbWrapper = FlowManager.getWritableDatabaseForTable(RegisterModelDb::class.java)
                                FlowManager.getModelAdapter(RegisterModelDb::class.java).save(it.first, dbWrapper)
                                dbFlowService.saveRegisterParticipantForms(it.second).blockingAwait()

                                it.first
                            }
                        }.blockingGet()
                } catch (e: DatabaseException) {
                    AppLogger.error(e)
                }
            }
        }

        AppLogger.info("Saved data for offline mode with success")

        // Reached only when no exception has escaped the steps above.
        dbFlowService.resetOfflineFlags()
        dbFlowService.touchPeremption("trainings")

        return@withContext Result.success()
    }

    data class ProjectTraining(
         val projectModel: ProjectModel?,
         val trainingModel: TrainingModel
     )
}

/*
 * Builds workers by reflection from the class name. The class must extend CoroutineWorker and
 * declare a (Context, WorkerParameters) constructor. When the result is a BpoWorker, the factory
 * fills its lateinit dependencies before returning it.
 */
package com.dordevia.socodevi.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import unnamed.DataMapper
import unnamed.DatabaseRepository
import unnamed.GatewayService

class BpoWorkerFactory(private var dbFlowService: DatabaseRepository,
                       private val gatewayService: GatewayService,
                       private val dataConverter: DataMapper): WorkerFactory() {
    /**
     * An unknown class name or a class that does not extend CoroutineWorker throws instead of
     * returning null.
     */
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        Class.forName(workerClassName)
            .asSubclass(CoroutineWorker::class.java)
            .getDeclaredConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(appContext, workerParameters)
            .apply {
                // Workers of other types are returned without any dependencies assigned.
                if (this is BpoWorker) {
                    dbFlowService = this@BpoWorkerFactory.dbFlowService
                    gatewayService = this@BpoWorkerFactory.gatewayService
                    dataConverter = this@BpoWorkerFactory.dataConverter
                }
            }
}

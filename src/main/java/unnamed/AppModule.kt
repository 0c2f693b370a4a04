/*
 * Builds the app's services by hand from the App instance. DatabaseRepository and BackupManager
 * have no service dependencies, DataMapper needs both, and CategoryRepository and the worker
 * factory take those together with a GatewayService supplied by the caller. Each create call
 * returns a new instance, so callers must pass the same objects into later calls if the services
 * are to share them. createMoshi sets up the JSON converter, with the app's own adapters and
 * reflection support.
 */
package unnamed

import android.content.Context
import androidx.work.WorkerFactory
import com.dordevia.socodevi.App
import com.dordevia.socodevi.data.api.model.JsonStringAdapter
import com.dordevia.socodevi.data.api.model.ListAdapterFactory
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.data.database.model.ProjectContextAdapter
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.workers.BpoWorkerFactory
import com.selnorio.androidjsonschemaform.parser.DataCollectionFormModelAdapter
import com.selnorio.androidjsonschemaform.parser.JsonNodeAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date

class AppModule(private val app: App) {

    /**
     * App is itself a Context; it is kept under that type here because BackupManager only needs a
     * Context.
     */
    private val context: Context = app

    fun createRepository(
        gatewayService: GatewayService,
        dbFlowService: DatabaseRepository,
        fileService: BackupManager,
        dataConverter: DataMapper):
            CategoryRepository {

        return CategoryRepository(gatewayService, dbFlowService, fileService, dataConverter)
    }

    fun createDbFlowService(): DatabaseRepository {
        // A new repository on every call; nothing here caches it.
        return DatabaseRepository()
    }

    fun createDataConverter(dbFlowService: DatabaseRepository,  fileService: BackupManager): DataMapper {
        return DataMapper(dbFlowService, fileService)
    }

    fun createFileService(): BackupManager {
        return BackupManager(context)
    }

    /**
     * Moshi consults adapters in the order they were added, so the custom adapters and list
     * factories take precedence over KotlinJsonAdapterFactory's reflection fallback. Dates are
     * read and written as RFC 3339 text, and nullSafe lets a JSON null become a null Date.
     */
    fun createMoshi(): Moshi {
        return  Moshi.Builder()
            .add(ProjectContextAdapter())
            .add(DataCollectionFormModelAdapter())
            .add(ListAdapterFactory(EntityModelDb::class.java))
            .add(ListAdapterFactory(CategoryModelDb::class.java))
            .add(ListAdapterFactory(OrganizationModel::class.java))
            .add(ListAdapterFactory(ProjectModel::class.java))
            .add(JsonNodeAdapter())
            .add(JsonStringAdapter())
            .add(KotlinJsonAdapterFactory())
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .build()
    }

    fun createWorkerFactory(dbFlowService: DatabaseRepository, gatewayService: GatewayService, dataConverter: DataMapper): WorkerFactory {
        return BpoWorkerFactory(dbFlowService, gatewayService, dataConverter)
    }
}

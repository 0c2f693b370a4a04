package unnamed

import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine dispatcher backed by a TaskScheduler. The secondary constructor fills in
 * SchedulerDefaults, including the keep-alive time.
 */
open class TaskDispatcher(
    private val corePoolSize: Int,
    private val maxPoolSize: Int,
    private val idleKeepAliveNs: Long,
    private val schedulerName: String
) : kotlinx.coroutines.w0() {
    /**
     * The scheduler is created when the dispatcher is constructed.
     */
    private var scheduler = createScheduler()

    constructor(
        corePoolSize: Int = SchedulerDefaults.CORE_POOL_SIZE,
        maxPoolSize: Int = SchedulerDefaults.MAX_POOL_SIZE,
        schedulerName: String = "DefaultDispatcher"
    ) : this(
        corePoolSize,
        maxPoolSize,
        SchedulerDefaults.IDLE_KEEP_ALIVE_NS,
        schedulerName
    )

    private fun createScheduler() = TaskScheduler(corePoolSize, maxPoolSize, idleKeepAliveNs, schedulerName)

    override fun H(context: CoroutineContext, block: Runnable) {
        try {
            scheduler.dispatch(block)
        } catch (e: RejectedExecutionException) {
            // The scheduler refused the task, hand it to the default executor
            kotlinx.coroutines.k0.k.H(context, block)
        }
    }

    fun submitTask(task: Runnable, taskContext: SchedulingContext, tailDispatch: Boolean) {
        try {
            scheduler.dispatch(task, taskContext, tailDispatch)
        } catch (e: RejectedExecutionException) {
            // A rejected task is wrapped with its scheduling context before being handed to the
            // fallback, so the context travels with it.
            kotlinx.coroutines.k0.k.h0(scheduler.createTask(task, taskContext))
        }
    }
}

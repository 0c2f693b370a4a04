package unnamed

import java.util.logging.Logger

/**
 * A named queue of QueuedTask (a task belongs to one queue); the served OkHttp (3.14) has no task
 * queues. Its name is what LogUtils logs.
 */
class TaskQueue(val name: String)

/** Runs the task queues; LogUtils writes the tasks' log to its logger. */
object TaskRunner {
    val logger: Logger = Logger.getLogger(TaskRunner::class.java.name)
}

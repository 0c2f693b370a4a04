/*
 * Formats nanosecond durations and writes FINE log lines about queued tasks. formatDuration rounds
 * to the nearest s, ms or µs, pulling negatives away from zero, and pads to six characters; e.g.
 * 1,500,000 ns gives (1,500,000 + 500,000) / 1,000,000 = 2, so "  2 ms".
 */
package unnamed

import java.util.logging.Logger

fun log(
    queuedTask: QueuedTask,
    taskQueue: TaskQueue,
    message: String) {
    writeLog(queuedTask, taskQueue, message)
}

fun formatDuration(nanos: Long): String {
    var s: String
    if (nanos <= -999500000) {
        s = ((nanos - 500000000) / 1000000000).toString() + " s "
    } else if (nanos <= -999500) {
        s = ((nanos - 500000) / 1000000).toString() + " ms"
    } else if (nanos <= 0) {
        s = ((nanos - 500) / 1000).toString() + " \u00b5s"
    } else if (nanos < 999500) {
        s = ((nanos + 500) / 1000).toString() + " \u00b5s"
    } else if (nanos < 999500000) {
        s = ((nanos + 500000) / 1000000).toString() + " ms"
    } else {
        s = ((nanos + 500000000) / 1000000000).toString() + " s "
    }
    return String.format("%6s", s)
}

private fun writeLog(
    queuedTask: QueuedTask,
    taskQueue: TaskQueue,
    message: String) {
    val logger: Logger = TaskRunner.logger
    logger.fine(taskQueue.name + " " + String.format("%-22s", message) + ": " + queuedTask.name)
}

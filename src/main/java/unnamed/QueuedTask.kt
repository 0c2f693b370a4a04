package unnamed

abstract class QueuedTask(
        /** The name of the task. */
        val name: String,

        val keepAlive: Boolean = true
) {
    /** The time when the task is scheduled. */
    var scheduledTime: Long = -1

    /** Indicates the queue to which the task is assigned. */
    var queue: TaskQueue? = null
        private set

    /** Assigns the task to a queue; a task may belong to one queue only. */
    internal fun assignQueue(queue: TaskQueue) {
        // Assigning the same queue again does nothing. A different queue throws, and only this
        // method can set queue.
        if (this.queue === queue) return
        if (this.queue != null) throw IllegalStateException("task is in multiple queues")
        this.queue = queue
    }

    abstract fun execute(): Long

    override fun toString() = name
}

package unnamed

import java.util.logging.Handler
import java.util.logging.LogRecord

object LogRecordHandler : Handler() {
    override fun publish(record: LogRecord) {
        // Forwards each record with its level mapped. Nothing is buffered, so flush and close do
        // nothing.
        LogDispatcher.log(record.loggerName, LogLevelMapper.toLevel(record), record.message, record.thrown)
    }

    override fun flush() = Unit
    override fun close() = Unit
}

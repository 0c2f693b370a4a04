package unnamed

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen

/**
 * Loads ThreeTen's time-zone rules from the app's assets, needed before DateFormatsKt formats or parses a
 * date.
 */
object Initializer {
    fun initialize(app: Application) = AndroidThreeTen.init(app)
}

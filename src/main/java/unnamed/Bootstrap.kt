package unnamed

import android.content.Context
import androidx.multidex.MultiDex

/**
 * Runs from App.attachBaseContext, before anything else of the app loads: installs the secondary dex
 * files on devices whose runtime does not load them itself.
 */
object Bootstrap {
    fun attach(context: Context) = MultiDex.install(context)
}

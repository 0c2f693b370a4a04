package unnamed

import android.content.Context
import android.content.Intent

/**
 * Intents for the screens of other issues whose classes are not in the build yet
 * (build/kept-out.txt), with the extras of their own factories. Each caller goes back to the
 * screen's factory (named on each member) once that screen is in the build, and this file goes.
 */
internal object PendingScreens {

    private fun screen(context: Context, className: String): Intent =
        Intent().setClassName(context, "com.dordevia.socodevi.presentation.$className")

    /** ImpactcoopSelectionActivity.createIntent */
    fun impactcoop(context: Context): Intent = screen(context, "impactcoopselection.ImpactcoopSelectionActivity")
}

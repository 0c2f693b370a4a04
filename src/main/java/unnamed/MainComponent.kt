package unnamed

import com.dordevia.socodevi.App
import com.dordevia.socodevi.presentation.forms.FormsActivity
import com.dordevia.socodevi.presentation.performcoopselection.DordeviaActivity
import com.dordevia.socodevi.presentation.sync.SyncActivity

/**
 * The app's object graph, built once in App.onCreate (App.mainComponent): one inject per class that
 * takes its fields from it, each filled by DaggerMainComponent. A class joining the build adds its
 * `fun inject(activity: LoginActivity)` here and the body there.
 */
interface MainComponent {
    fun inject(app: App)

    fun inject(activity: DordeviaActivity)

    fun inject(activity: FormsActivity)

    fun inject(activity: SyncActivity)

    fun inject(fragment: ProjectFragment)

    fun inject(fragment: ProjectFormsFragment)

    fun inject(fragment: ManagementToolsFragment)

    fun inject(fragment: RawDataFragment)
}

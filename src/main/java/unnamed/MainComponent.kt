package unnamed

import com.dordevia.socodevi.App
import com.dordevia.socodevi.presentation.choice.ChoiceActivity
import com.dordevia.socodevi.presentation.login.LoginActivity

/**
 * The app's object graph, built once in App.onCreate (App.mainComponent): one inject per class that
 * takes its fields from it, each filled by DaggerMainComponent. A class joining the build adds its
 * `fun inject(activity: LoginActivity)` here and the body there.
 */
interface MainComponent {
    fun inject(app: App)

    fun inject(activity: LoginActivity)

    fun inject(activity: ChoiceActivity)
}

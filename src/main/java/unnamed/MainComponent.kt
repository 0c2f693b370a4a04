package unnamed

import com.dordevia.socodevi.App

/**
 * The app's object graph, built once in App.onCreate (App.mainComponent): one inject per class that
 * takes its fields from it, each filled by DaggerMainComponent.
 */
interface MainComponent {
    fun inject(app: App)
}

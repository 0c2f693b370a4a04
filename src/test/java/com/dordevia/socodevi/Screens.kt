package com.dordevia.socodevi

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.dordevia.socodevi.data.api.model.UserModel
import com.dordevia.socodevi.data.database.model.AuthenticationModelDb
import com.dordevia.socodevi.presentation.impactcoopselection.ImpactcoopSelectionActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppModule
import unnamed.AuthHeaderInterceptor
import unnamed.GatewayService
import unnamed.NetworkModule
import unnamed.PreferencesModule
import unnamed.SharedPreferenceService

/** Logs tecnico in on the stand-in server and stores its token as the login screen does. */
fun logIn(app: App): GatewayService {
    val preferences = PreferencesModule(app).providePreferences()
    val network = NetworkModule()
    val gateway = network.provideGatewayService(network.provideHttpClient(AuthHeaderInterceptor(preferences, app)),
        network.provideBaseUrl(), AppModule(app).createMoshi())
    val token = gateway.authenticate(UserModel("tecnico", "campo2024")).blockingGet().token
    SharedPreferenceService(preferences).saveAuthentication(AuthenticationModelDb(token = token))
    return gateway
}

/** Runs the main looper until [done] holds (background work of the screens included), for at most 30 s: a busy machine is slow. */
fun until(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("Timed out")
}

/**
 * Runs until the choice screen's offline download was queued and has ended, and its label says done: the label
 * already says done before the download is queued, and the download clears the stored projects when it starts.
 */
fun downloaded(choice: Activity) = until {
    WorkManager.getInstance(choice).getWorkInfosForUniqueWork("BPO").get().let { it.isNotEmpty() && it.all { work -> work.state.isFinished } } &&
        choice.findViewById<TextView>(R.id.tvBPO).text == choice.getString(R.string.choice_bpo_done)
}

/** Turns the default network on or off, as the screens' connectivity checks see it. */
fun setOnline(online: Boolean) =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(online)

/** Runs [block] with no network. */
fun offline(block: () -> Unit) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION") val network = connectivity.activeNetworkInfo
    shadowOf(connectivity).setActiveNetworkInfo(null)
    try { block() } finally { shadowOf(connectivity).setActiveNetworkInfo(network) }
}

/** The activity [from] started last, created and shown. */
fun <T : Activity> next(from: Activity, type: Class<T>): T =
    Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()

/** Taps row [position] of the list [listId] once it has that row. */
fun tapRow(activity: Activity, listId: Int, position: Int = 0) {
    val list = activity.findViewById<RecyclerView>(listId)
    until { (list.adapter?.itemCount ?: 0) > position }
    list.measure(0, 0); list.layout(0, 0, 1000, 1000)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/**
 * Logged in ([logIn]) with the projects and their entities stored as the offline download stores them, the
 * ImpactCoop selection screen opened and its one project ("Hogares productivos", id 2) tapped: the project hub.
 */
fun hub(app: App): Activity {
    AppModule(app).createDbFlowService().saveFullProjects(logIn(app).getFullProjects().blockingGet()).blockingAwait()
    return projectHub(Robolectric.buildActivity(ImpactcoopSelectionActivity::class.java, ImpactcoopSelectionActivity.createIntent(app)).setup().get())
}

/** From the app's icon: logged in as tecnico, the choice screen's download done, its ImpactCoop button, the one project: the hub. */
fun StubServerRule.hubFromStart(): Activity {
    val choice = login("tecnico", "campo2024")
    downloaded(choice)
    choice.findViewById<View>(R.id.btnImpactcoop).performClick()
    return projectHub(next(choice))
}

private fun projectHub(selection: Activity): Activity {
    tapRow(selection, R.id.rvProject)
    until { selection.findViewById<View>(R.id.btnCoopTrainings) != null }
    return selection
}

/** From the app's icon to the project hub ([hubFromStart]), then its families button: the family list. */
fun StubServerRule.families(): ImpactcoopSelectionActivity {
    val selection = hubFromStart() as ImpactcoopSelectionActivity
    selection.findViewById<View>(R.id.btnCoopFamilies).performClick()
    until { selection.findViewById<RecyclerView>(R.id.rvFamilies)?.adapter?.itemCount ?: 0 > 0 }
    return selection
}

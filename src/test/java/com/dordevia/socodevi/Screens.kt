package com.dordevia.socodevi

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.dordevia.socodevi.data.api.model.UserModel
import com.dordevia.socodevi.data.database.model.AuthenticationModelDb
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.presentation.impactcoopselection.ImpactcoopSelectionActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppModule
import unnamed.AppModule2
import unnamed.AuthHeaderInterceptor
import unnamed.CoopFragment
import unnamed.GatewayService
import unnamed.NetworkModule
import unnamed.SharedPreferenceService

/** Logs tecnico in on the stand-in server and stores its token as the login screen does. */
fun logIn(app: App): GatewayService {
    val preferences = AppModule2(app).providePreferences()
    val network = NetworkModule()
    val gateway = network.provideGatewayService(network.provideHttpClient(AuthHeaderInterceptor(preferences, app)),
        network.provideBaseUrl(), AppModule(app).createMoshi())
    val token = gateway.authenticate(UserModel("tecnico", "campo2024")).blockingGet().token
    SharedPreferenceService(preferences).saveAuthentication(AuthenticationModelDb(token = token))
    return gateway
}

/** Runs the main looper until [done] holds (background work of the screens included). */
fun until(done: () -> Boolean) {
    for (i in 0 until 400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("Timed out")
}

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

/** The project hub (CoopFragment) of [projectId]; hosted here until its host, ImpactcoopSelectionActivity, is in the build. */
fun hub(projectId: Long, projectLabel: String): Activity =
    Robolectric.buildActivity(HubHost::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, CoopFragment.newInstance(projectId, projectLabel)).commitNow()
    }

class HubHost : AppCompatActivity(), CoopFragment.OnCoopListener {
    override fun onImpactcoopProjectSelected(projectModel: ProjectModel) {}
}

/**
 * From the launcher, logged in as tecnico; once the choice screen's offline download is done, its ImpactCoop
 * button, the one project, the hub's families button: the family list.
 */
fun StubServerRule.families(): ImpactcoopSelectionActivity {
    val choice = login("tecnico", "campo2024")
    until { WorkManager.getInstance(app).getWorkInfosForUniqueWork("BPO").get().all { it.state.isFinished } &&
        choice.findViewById<TextView>(R.id.tvBPO).text == app.getString(R.string.choice_bpo_done) }
    choice.findViewById<View>(R.id.btnImpactcoop).performClick()
    val selection = next(choice) as ImpactcoopSelectionActivity
    tapRow(selection, R.id.rvProject)
    until { selection.findViewById<View>(R.id.btnCoopFamilies) != null }
    selection.findViewById<View>(R.id.btnCoopFamilies).performClick()
    until { selection.findViewById<RecyclerView>(R.id.rvFamilies)?.adapter?.itemCount ?: 0 > 0 }
    return selection
}

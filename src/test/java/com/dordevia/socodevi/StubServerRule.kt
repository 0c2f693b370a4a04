package com.dordevia.socodevi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.dordevia.socodevi.presentation.choice.ChoiceActivity
import com.dordevia.socodevi.presentation.splash.SplashActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import server.BackendServer
import unnamed.UpdateManager

/**
 * Runs a Robolectric test against the stand-in server with the app started as the manifest names it.
 * Before the test: starts [server] (stubs/server, 127.0.0.1, a free port), points the app at it
 * (`socodevi.base.url`, `socodevi.update.url`), clears WorkManager's instance (App initialises it anew
 * for each test, and WorkManager refuses a second initialisation), then has Robolectric create App.
 * After the test: waits for the offline download to end, stops the server. App must not have been
 * created before (robolectric.properties sets lazyApplication=ON, so Robolectric creates it on first use only).
 *
 *     @get:Rule val stub = StubServerRule()
 *     stub.server.updateMode = "required"        // or change stub.server.data
 *     val screen = stub.launch()                 // SplashActivity, then the screens it opens
 *     val choice = stub.login("tecnico", "campo2024")
 *     ... tap a button ...; val next = stub.next(choice)
 */
class StubServerRule : ExternalResource() {
    lateinit var server: BackendServer
        private set

    val app: App get() = RuntimeEnvironment.getApplication() as App

    private val started = ArrayList<ActivityController<out Activity>>()

    override fun before() {
        check(RuntimeEnvironment.application == null) { "App was created before the stand-in server started" }
        server = BackendServer().start()
        System.setProperty("socodevi.base.url", server.baseUrl)
        System.setProperty(UpdateManager.URL_PROPERTY, server.updateUrl)
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // WorkManager runs work only in the app's own process (named after the package, as Android
        // names it), which Robolectric leaves unnamed.
        ShadowApplication.setProcessName(app.packageName)
        app.applicationInfo.processName = app.packageName
    }

    override fun after() {
        // An offline download still running would go on writing into the next test's database
        val end = System.currentTimeMillis() + 30_000
        while (WorkManager.getInstance(app).getWorkInfosForUniqueWork("BPO").get().any { !it.state.isFinished } &&
            System.currentTimeMillis() < end) Thread.sleep(20)
        server.stop()
        System.clearProperty("socodevi.base.url")
        System.clearProperty(UpdateManager.URL_PROPERTY)
    }

    /** Taps the app's icon: starts the manifest's launcher activity (SplashActivity), returns the screen reached ([next]). */
    fun launch(): Activity = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).let { if (it is SplashActivity) next(it) else it }

    /** Starts the app from its launcher and logs in as [user] through the login screen: the choice screen reached. */
    fun login(user: String, password: String): ChoiceActivity = enter(launch(), user, password) as ChoiceActivity

    /** Types [user] and [password] into the [login] screen and taps its button: the screen reached (or the login screen showing its error). */
    fun enter(login: Activity, user: String, password: String): Activity {
        login.findViewById<TextView>(R.id.tiLoginInput).text = user
        login.findViewById<TextView>(R.id.tiPasswordInput).text = password
        login.findViewById<Button>(R.id.btLogin).performClick()
        return next(login) { login.findViewById<View>(R.id.loginError).isShown }
    }

    /**
     * Starts [intent]'s activity (the one before paused and stopped; destroyed when it finished or the new
     * task clears the others); then the activities it starts at once, each in turn: returns the last.
     */
    fun open(intent: Intent): Activity {
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            started.forEach { it.pause().stop().destroy() }
            started.clear()
        }
        started.lastOrNull()?.run { if (get().isFinishing) { pause().stop().destroy(); started.remove(this) } else pause().stop() }
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        started.add(controller.setup())
        shadowOf(Looper.getMainLooper()).idle()
        return startedBy() ?: controller.get()
    }

    /** Back from the top screen (finished, or left with the back key): it goes, and the screen under it, shown again, is returned. */
    fun back(): Activity {
        started.removeAt(started.lastIndex).run { get().finish(); pause().stop().destroy() }
        return started.last().restart().resume().get()
    }

    /** The next activity of the app started (then [open]ed), if any; an intent for another app stays for the test to take. */
    private fun startedBy(): Activity? = shadowOf(app).peekNextStartedActivity()?.takeIf { it.component != null }?.let {
        open(shadowOf(app).nextStartedActivity)
    }

    /**
     * Runs the main looper and its clock on until [activity] starts another of the app's activities, which is
     * then [open]ed and returned, or shows a dialog, finishes, or [done] holds (else at most 30 s): the screen reached.
     */
    fun next(activity: Activity, done: () -> Boolean = { false }): Activity {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            startedBy()?.let { return it }
            if (ShadowDialog.getLatestDialog()?.isShowing == true || activity.isFinishing || done()) break
            Thread.sleep(20)
        }
        return activity
    }
}

/*
 * Checks what the splash screen does with the update document the server returns in each mode.
 * With nothing to report it goes on to LoginActivity. A required update shows a dialog whose
 * positive button opens the app's store page and finishes the splash screen. A blocking alert can
 * only be closed. An acknowledged alert or a skipped optional update lets the start go on and is
 * not shown at the next launch, and an unreachable server counts as no update.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.impl.WorkManagerImpl
import com.dordevia.socodevi.BuildConfig
import com.dordevia.socodevi.StubServerRule
import com.dordevia.socodevi.presentation.login.LoginActivity
import com.dordevia.socodevi.presentation.splash.SplashActivity
import com.fasterxml.jackson.databind.node.ObjectNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start and its update check: App from the manifest against the stand-in server, then the launcher
 * activity (SplashActivity) as a tap on the app's icon starts it.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateActivityTest {
    @get:Rule
    val stub = StubServerRule()

    /** The stand-in server answering [mode], its data's update document first changed by [edit]. */
    private fun serve(mode: String, edit: (ObjectNode) -> Unit = {}) {
        // The edit changes the server's data object in place before the mode is switched.
        // Jackson's with returns the named child object, adding an empty one if it is missing.
        edit(stub.server.data["update"] as ObjectNode)
        stub.server.updateMode = mode
    }

    /**
     * The last dialog shown. The cast throws if no dialog was shown at all.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps [button] of the dialog over [splash]: the screen reached. */
    private fun click(splash: Activity, button: Int): Activity {
        dialog().getButton(button).performClick()
        return stub.next(splash)
    }

    @Test
    fun noUpdateReachesLogin() {
        assertTrue(stub.launch() is LoginActivity)
        assertNull(ShadowDialog.getLatestDialog())
        // Besides reaching login, the app's own worker factory must be the one WorkManager was
        // configured with.
        assertSame(stub.app.workerFactory, WorkManagerImpl.getInstance(stub.app).configuration.workerFactory)
    }

    @Test
    fun requiredUpdateShowsItsDialogAndUpdateOpensTheStorePage() {
        serve("required")
        val splash = stub.launch()
        assertTrue(splash is SplashActivity)
        assertEquals("Debe actualizar la aplicación para continuar.",
            dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertSame(splash, click(splash, DialogInterface.BUTTON_POSITIVE))
        val opened = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("market://details?id=com.dordevia.socodevi"), opened.data)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun requiredVersionNotNewerThanTheBuildGoesOn() {
        // A minimum version equal to the build's version code (for example "7" against code 7)
        // does not count as newer, so nothing stops the start.
        serve("required") { it.with("requiredUpdate").put("minimumVersion", "${BuildConfig.VERSION_CODE}") }
        assertTrue(stub.launch() is LoginActivity)
    }

    @Test
    fun blockingAlertOnlyCloses() {
        serve("alert") { it.with("alert").put("blocking", true) }
        val splash = stub.launch()
        assertFalse(shadowOf(dialog()).isCancelable)
        assertSame(splash, click(splash, DialogInterface.BUTTON_POSITIVE))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun acknowledgedAlertAndSkippedUpdateGoOnAndAreNotShownAgain() {
        for ((mode, button) in listOf("alert" to DialogInterface.BUTTON_POSITIVE, "optional" to DialogInterface.BUTTON_NEUTRAL)) {
            serve(mode)
            assertTrue(mode, click(stub.launch(), button) is LoginActivity)
            // Forgets the first launch's dialog, so that in the next round dialog() can only find
            // one shown by that round's launch.
            ShadowDialog.reset()
            assertTrue(mode, stub.launch() is LoginActivity)
        }
    }

    @Test
    fun unreachableServerGoesOn() {
        serve("required")
        stub.server.stop()
        assertTrue(stub.launch() is LoginActivity)
    }
}

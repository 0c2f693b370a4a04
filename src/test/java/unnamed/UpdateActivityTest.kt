package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dordevia.socodevi.BuildConfig
import com.dordevia.socodevi.R
import com.dordevia.socodevi.StubServerRule
import com.fasterxml.jackson.databind.node.ObjectNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The update check as the launcher screen runs it, App started from the manifest against the stand-in
 * server. SplashActivity joins the build with LoginActivity; until then a bare UpdateActivity stands in for it.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateActivityTest {
    class Splash : UpdateActivity() {
        var proceeded = false
        override fun getLayoutId() = R.layout.activity_splash
        override fun onProceed() { proceeded = true }
    }

    @get:Rule
    val stub = StubServerRule()

    /** The stand-in server answering [mode], its data's update document first changed by [edit]. */
    private fun serve(mode: String, edit: (ObjectNode) -> Unit = {}) {
        edit(stub.server.data["update"] as ObjectNode)
        stub.server.updateMode = mode
    }

    /** Starts the screen and waits for the update check's outcome: a dialog or going on. */
    private fun start(): Splash {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (splash.proceeded || ShadowDialog.getLatestDialog() != null) break
            Thread.sleep(25)
        }
        return splash
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun click(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun noUpdateGoesOn() {
        serve("none")
        assertTrue(start().proceeded)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun requiredUpdateShowsItsDialogAndUpdateOpensTheStorePage() {
        serve("required")
        val splash = start()
        assertEquals("Debe actualizar la aplicación para continuar.",
            dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        click(DialogInterface.BUTTON_POSITIVE)
        val opened = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("market://details?id=com.dordevia.socodevi"), opened.data)
        assertTrue(splash.isFinishing)
        assertFalse(splash.proceeded)
    }

    @Test
    fun requiredVersionNotNewerThanTheBuildGoesOn() {
        serve("required") { it.with("requiredUpdate").put("minimumVersion", "${BuildConfig.VERSION_CODE}") }
        assertTrue(start().proceeded)
    }

    @Test
    fun blockingAlertOnlyCloses() {
        serve("alert") { it.with("alert").put("blocking", true) }
        val splash = start()
        assertFalse(shadowOf(dialog()).isCancelable)
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(splash.isFinishing)
        assertFalse(splash.proceeded)
    }

    @Test
    fun acknowledgedAlertAndSkippedUpdateGoOnAndAreNotShownAgain() {
        for ((mode, button) in listOf("alert" to DialogInterface.BUTTON_POSITIVE, "optional" to DialogInterface.BUTTON_NEUTRAL)) {
            serve(mode)
            val first = start()
            click(button)
            assertTrue(mode, first.proceeded)
            ShadowDialog.reset()
            assertTrue(mode, start().proceeded)
        }
    }

    @Test
    fun unreachableServerGoesOn() {
        serve("required")
        stub.server.stop()
        assertTrue(start().proceeded)
    }
}

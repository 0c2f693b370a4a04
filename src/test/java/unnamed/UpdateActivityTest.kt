package unnamed

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dordevia.socodevi.BuildConfig
import com.dordevia.socodevi.R
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.BackendServer
import java.io.File

/**
 * The update check as the launcher screen runs it. SplashActivity joins the build with LoginActivity (which
 * needs the DI component); until then a bare UpdateActivity stands in for it, and App (same reason) is
 * replaced by Application, the UpdateManager being built here as App.onCreate builds it. The update
 * document comes from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateActivityTest {
    class Splash : UpdateActivity() {
        var proceeded = false
        override fun getLayoutId() = R.layout.activity_splash
        override fun onProceed() { proceeded = true }
    }

    private var server: BackendServer? = null

    @After
    fun tearDown() {
        System.clearProperty(UpdateManager.URL_PROPERTY)
        server?.stop()
    }

    /** The stand-in server answering [mode], its data's update document first changed by [edit]. */
    private fun serve(mode: String, edit: (ObjectNode) -> Unit = {}) {
        val data = ObjectMapper().readTree(File("stubs/server/backend-data.json")) as ObjectNode
        edit(data["update"] as ObjectNode)
        val file = File.createTempFile("backend-data", ".json").apply { deleteOnExit() }
        ObjectMapper().writeValue(file, data)
        server = BackendServer(file).start().also { it.updateMode = mode }
        System.setProperty(UpdateManager.URL_PROPERTY, server!!.updateUrl)
    }

    /** Starts the screen and waits for the update check's outcome: a dialog or going on. */
    private fun start(): Splash {
        UpdateManager.Builder()
            .app(RuntimeEnvironment.getApplication())
            .packageName("com.dordevia.socodevi")
            .url("https://updates.example/api/v2/version/")
            .build()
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
            server!!.stop()
        }
    }

    @Test
    fun unreachableServerGoesOn() {
        serve("required")
        server!!.stop()
        assertTrue(start().proceeded)
    }
}

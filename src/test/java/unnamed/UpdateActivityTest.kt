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
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The update check as the launcher screen runs it. SplashActivity joins the build with LoginActivity (which
 * needs the DI component); until then a bare UpdateActivity stands in for it, and App (same reason) is
 * replaced by Application, the UpdateManager being built here as App.onCreate builds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateActivityTest {
    class Splash : UpdateActivity() {
        var proceeded = false
        override fun getLayoutId() = R.layout.activity_splash
        override fun onProceed() { proceeded = true }
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var document = ""

    @Before
    fun setUp() {
        server.createContext("/api/v2/version/") { exchange ->
            val body = document.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(UpdateManager.URL_PROPERTY, "http://127.0.0.1:${server.address.port}/api/v2/version/")
        UpdateManager.Builder()
            .app(RuntimeEnvironment.getApplication())
            .packageName("com.dordevia.socodevi")
            .url("https://updates.example/api/v2/version/")
            .build()
    }

    @After
    fun tearDown() {
        System.clearProperty(UpdateManager.URL_PROPERTY)
        server.stop(0)
    }

    /** Starts the screen on [answer] and waits for the check's outcome: a dialog or going on. */
    private fun start(answer: String): Splash {
        document = answer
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
    fun noNewerVersionGoesOn() {
        val current = BuildConfig.VERSION_CODE
        val splash = start("""{"android":{"requiredUpdate":{"minimumVersion":"$current","message":"m"},""" +
            """"optionalUpdate":{"optionalVersion":"$current","message":"m"}}}""")
        assertTrue(splash.proceeded)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun requiredUpdateShowsItsDialogAndUpdateOpensTheStorePage() {
        val splash = start("""{"android":{"requiredUpdate":{"minimumVersion":"${BuildConfig.VERSION_CODE + 1}","message":"Please update"}}}""")
        assertEquals("Please update", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        click(DialogInterface.BUTTON_POSITIVE)
        val opened = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("market://details?id=com.dordevia.socodevi"), opened.data)
        assertTrue(splash.isFinishing)
        assertFalse(splash.proceeded)
    }

    @Test
    fun blockingAlertOnlyCloses() {
        val splash = start("""{"android":{"alert":{"message":"Server down","blocking":true}}}""")
        assertFalse(shadowOf(dialog()).isCancelable)
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(splash.isFinishing)
        assertFalse(splash.proceeded)
    }

    @Test
    fun skippedOptionalUpdateGoesOnAndIsNotOfferedAgain() {
        val answer = """{"android":{"optionalUpdate":{"optionalVersion":"${BuildConfig.VERSION_CODE + 1}","message":"New"}}}"""
        val first = start(answer)
        click(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(first.proceeded)
        ShadowDialog.reset()
        assertTrue(start(answer).proceeded)
    }

    @Test
    fun unreadableAnswerGoesOn() {
        assertTrue(start("<html>busy</html>").proceeded)
    }
}

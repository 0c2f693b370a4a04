package com.dordevia.socodevi

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import kotlin.system.exitProcess

/**
 * The README's start command (`mvn -B -q test-compile exec:exec@start`): the stand-in server, then the
 * app under Robolectric as the manifest names it (App, then the launcher activity), and prints the
 * screen reached with what it shows. The system property `stub.update` (none, alert, optional, required)
 * chooses the update document the server answers.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun start() {
        stub.server.updateMode = System.getProperty("stub.update", "none")
        val screen = stub.launch()
        println("Screen reached: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).takeIf { it.isNotEmpty() }?.let { println("  shows: ${it.joinToString(" | ")}") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("  dialog: ${texts(it.window!!.decorView).joinToString(" | ")}")
        }
    }

    /** The texts (or hints) of the shown text views under [view], buttons included. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull((view.text?.takeIf { it.isNotBlank() } ?: view.hint)?.toString())
        else -> emptyList()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

package com.dordevia.socodevi

import androidx.work.impl.WorkManagerImpl
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import server.BackendServer
import unnamed.UpdateManager

/**
 * Runs a Robolectric test against the stand-in server with the app started as the manifest names it.
 * Before the test: starts [server] (stubs/server, 127.0.0.1, a free port), points the app at it
 * (`socodevi.base.url`, `socodevi.update.url`), clears WorkManager's instance (App initialises it anew
 * for each test, and WorkManager refuses a second initialisation), then has Robolectric create App.
 * After the test: stops the server. App must not have been created before (robolectric.properties
 * sets lazyApplication=ON, so Robolectric creates it on first use only).
 *
 *     @get:Rule val stub = StubServerRule()
 *     ... stub.server.updateMode = "required"; stub.server.data.with("update") ...; stub.app ...
 */
class StubServerRule : ExternalResource() {
    lateinit var server: BackendServer
        private set

    val app: App get() = RuntimeEnvironment.getApplication() as App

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
        server.stop()
        System.clearProperty("socodevi.base.url")
        System.clearProperty(UpdateManager.URL_PROPERTY)
    }
}

/*
 * Initializes the process in onCreate, in this order: the update manager, DBFlow, time-zone data,
 * RxJava tracing and error handling, Sentry, and then the Dagger graph, whose injected worker
 * factory is used to set up WorkManager.
 */
package com.dordevia.socodevi

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import com.jakewharton.threetenabp.AndroidThreeTen
import com.raizlabs.android.dbflow.config.FlowManager
import com.uber.rxdogtag.RxDogTag
import io.reactivex.plugins.RxJavaPlugins
import io.sentry.android.core.SentryAndroid
import javax.inject.Inject
import unnamed.AppLogger
import unnamed.AppModule
import unnamed.DaggerMainComponent
import unnamed.MainComponent
import unnamed.PreferencesModule
import unnamed.UpdateManager

class App : Application() {
    @Inject
    lateinit var workerFactory: WorkerFactory

    companion object {
        /**
         * Set once in onCreate; reading it before then throws, since it is lateinit.
         */
        lateinit var mainComponent: MainComponent
            private set
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Loads secondary dex files before onCreate runs, so their classes are available during
        // startup.
        MultiDex.install(this@App)
    }

    override fun onCreate() {
        super.onCreate()

        UpdateManager.Builder()
            .app(this)
            .packageName("com.dordevia.socodevi")
            .url("https://updates.example/api/v2/version/")
            .build()

        FlowManager.init(this)
        AndroidThreeTen.init(this)
        RxDogTag.install()

        // Until it is replaced at the end of onCreate, undelivered RxJava errors raised during
        // setup go to AppLogger.d.
        RxJavaPlugins.setErrorHandler(AppLogger::d)

        SentryAndroid.init(this, SentryConfigurator)

        mainComponent = DaggerMainComponent.builder()
            .preferencesModule(PreferencesModule(this))
            .appModule(AppModule(this))
            .build()

        // Must come before the WorkManager setup below, which reads the lateinit workerFactory.
        mainComponent.inject(this)


        val myConfig = Configuration.Builder()
            .setWorkerFactory(workerFactory).build()
        WorkManager.initialize(this, myConfig)

        // Setup is finished, so later undelivered RxJava errors go to UnknownErrorHandler instead.
        RxJavaPlugins.setErrorHandler(UnknownErrorHandler)
    }

}

/*
 * Supplies Sentry's Android options at startup and installs a before-send callback that returns
 * each event unchanged, so no captured event is altered or dropped.
 */
package com.dordevia.socodevi

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions

internal object SentryConfigurator : Sentry.OptionsConfiguration<SentryAndroidOptions> {
    object PassThroughBeforeSend : SentryOptions.BeforeSendCallback {
        override fun execute(event: SentryEvent, hint: Any?): SentryEvent = event
    }

    override fun configure(options: SentryAndroidOptions) {
        options.setBeforeSend(PassThroughBeforeSend)
    }
}

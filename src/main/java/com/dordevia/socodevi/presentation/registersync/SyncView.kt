package com.dordevia.socodevi.presentation.registersync

import androidx.annotation.StringRes
import unnamed.MvpView

/**
 * The register sync screen (RegisterSyncActivity): the count of queued registers and the state
 * panels of the send.
 */
interface SyncView : MvpView {

    fun setLoading(loading: Boolean)

    fun setSyncButtonEnabled(enabled: Boolean)

    fun setEmptyVisible(visible: Boolean)

    fun setErrorVisible(visible: Boolean)

    fun setSuccessVisible(visible: Boolean)

    fun setCount(count: Int)

    fun showMessage(@StringRes messageRes: Int)
}

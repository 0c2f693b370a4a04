package com.dordevia.socodevi.presentation.login

import unnamed.MvpView

/**
 * The login screen as LoginPresenter drives it.
 */
interface LoginView : MvpView {

    fun setLoginButtonEnabled(enabled: Boolean)

    fun showLoading(loading: Boolean)

    /** Opens the choice screen; without clearTaks, with no animation (a stored token going straight on). */
    fun openMainActivity(clearTaks: Boolean)

    /** Opens the password reset page in the browser. */
    fun dismiss()

    fun showInvalidCredentialsError()

    fun showNoPermissionError()

    fun showGenericError()
}

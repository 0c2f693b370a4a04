package com.dordevia.socodevi.presentation.login

import unnamed.MvpView

/**
 * The login screen as LoginPresenter drives it.
 */
interface LoginView : MvpView {

    fun setLoginButtonEnabled(enabled: Boolean)

    fun showLoading(loading: Boolean)

    /** Opens the choice screen; animated only if animate (a stored token goes straight on without). */
    fun openMainActivity(animate: Boolean)

    /** Opens the password reset page in the browser. */
    fun openPasswordReset()

    fun showInvalidCredentialsError()

    fun showNoPermissionError()

    fun showGenericError()
}

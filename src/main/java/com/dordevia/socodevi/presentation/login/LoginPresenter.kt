/*
 * Handles the login screen: it keeps the typed login and password, enables the login button only
 * when both are non-empty, and sends them to the gateway to authenticate. On success with at least
 * one permission, it stores the token, permissions, username and the user's groups in the DbFlow
 * database, saves the authentication to shared preferences and opens the main activity. Network
 * errors with code 400 are shown as invalid credentials, and any other failure is shown as a
 * generic error. redirectIfLoggedIn skips the login form when shared preferences already hold a
 * token.
 */
package com.dordevia.socodevi.presentation.login

import com.dordevia.socodevi.data.api.model.UserModel
import com.dordevia.socodevi.data.database.model.AuthenticationModelDb
import com.dordevia.socodevi.data.database.model.AuthenticationModelGroup
import com.dordevia.socodevi.data.database.model.GroupModel
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import unnamed.AppLogger
import unnamed.BaseActivityPresenter
import unnamed.GatewayService
import unnamed.NetworkException
import unnamed.SharedPreferenceService

class LoginPresenter(
        private val sharedPreferenceService: SharedPreferenceService,
        private val gatewayService: GatewayService
): BaseActivityPresenter<LoginView>() {

    /**
     * Each assignment re-checks button enablement with the same rule as setPassword, so typing in
     * either field keeps the button in sync: for example, a login of "a" with an empty password
     * leaves it disabled.
     */
    var login = ""
        set(value) {
            field = value
            view?.setLoginButtonEnabled(field.isNotEmpty() && password.isNotEmpty())
        }

    fun openPasswordReset() {
        view?.openPasswordReset()
    }

    /**
     * Opens the main activity with false here, while a fresh authentication passes true.
     */
    fun redirectIfLoggedIn() {
        if (sharedPreferenceService.hasToken()) {
            AppLogger.info("A token is defined. Redirecting user to main activity.")
            view?.openMainActivity(false)
        }
    }

    private var password = ""

    /**
     * The button stays disabled while the request is in flight, which blocks duplicate
     * submissions, and both outcomes re-enable it. The call runs on the IO scheduler and its
     * result is delivered on the main thread. Adding the subscription to disposables ties it to
     * the presenter's lifetime.
     */
    fun authenticate() {
        view?.showLoading(true)
        view?.setLoginButtonEnabled(false)
        disposables.add(
                gatewayService.authenticate(UserModel(login, password))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {
                                    view?.showLoading(false)
                                    view?.setLoginButtonEnabled(true)
                                    if (it is NetworkException) {
                                        AppLogger.warn("A server error occurred: ${it.code}")
                                        // Only 400 maps to invalid credentials, and the early
                                        // return skips the generic error and the error log. Other
                                        // NetworkException codes are logged as warnings and then
                                        // fall through to the generic error.
                                        if (it.code == 400) {
                                            view?.showInvalidCredentialsError()
                                            return@subscribeBy
                                        }
                                    }
                                    view?.showGenericError()
                                    AppLogger.error(it)
                                },
                                onSuccess = {
                                    view?.showLoading(false)
                                    view?.setLoginButtonEnabled(true)
                                    if (it.permissions.isEmpty()) {
                                        // An empty permission list stops the login before anything
                                        // is written, so no token, rows or preferences are saved.
                                        AppLogger.warn("The current user has no permission defined")
                                        view?.showNoPermissionError()
                                        return@subscribeBy
                                    }
                                    val model = AuthenticationModelDb(
                                            token = it.token,
                                            permissions = it.permissions,
                                            username = login
                                    )
                                    FlowManager.getModelAdapter(AuthenticationModelDb::class.java).save(
                                            model,
                                            FlowManager.getWritableDatabaseForTable(AuthenticationModelDb::class.java)
                                    )
                                    for (group in it.groups) {
                                        // The authentication row is saved before this loop, so
                                        // each group is saved first and then its join row links it
                                        // to that already stored record. Shared preferences are
                                        // updated only after all of these database writes.
                                        FlowManager.getModelAdapter(GroupModel::class.java).save(
                                                group,
                                                FlowManager.getWritableDatabaseForTable(GroupModel::class.java)
                                        )
                                        val relation = AuthenticationModelGroup(
                                                authenticationModelDb = model,
                                                groupModel = group
                                        )
                                        FlowManager.getModelAdapter(AuthenticationModelGroup::class.java).save(
                                                relation,
                                                FlowManager.getWritableDatabaseForTable(AuthenticationModelGroup::class.java)
                                        )
                                    }
                                    sharedPreferenceService.saveAuthentication(model)

                                    view?.openMainActivity(true)
                                }
                        )
        )
    }

    /**
     * Same enablement rule as the login setter, evaluated after the new password is stored.
     */
    fun setPassword(password: String) {
        this.password = password
        view?.setLoginButtonEnabled(login.isNotEmpty() && this.password.isNotEmpty())
    }

}

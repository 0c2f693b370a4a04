package com.dordevia.socodevi.presentation.registerform

import unnamed.FormFieldModel
import unnamed.MvpView

/**
 * The form of one register (RegisterFormActivity): one participant's answers at a time, the
 * participant chosen in a spinner.
 */
interface RegisterFormView : MvpView {

    fun setLoading(loading: Boolean)

    fun showTitle(title: String)

    fun showForm(formField: FormFieldModel)

    fun setParticipants(participants: Array<String>)

    fun confirmClose()

    fun closeScreen()

    fun showSavedMessage(isConnected: Boolean)

    /** A null resource shows the generic network error. */
    fun showError(messageResource: Int?)
}

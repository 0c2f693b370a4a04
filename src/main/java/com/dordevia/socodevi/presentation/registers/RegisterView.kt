package com.dordevia.socodevi.presentation.registers

import com.dordevia.socodevi.data.database.model.RegisterModelDb
import unnamed.MvpView

/**
 * The register list of one project (RegisterFragment), driven by RegisterPresenter.
 */
interface RegisterView : MvpView {

    fun showLoading(loading: Boolean)

    fun showEmpty(empty: Boolean)

    fun showError(messageRes: Int)

    fun showRegisters(registers: List<RegisterModelDb>)

    fun openSync()
}

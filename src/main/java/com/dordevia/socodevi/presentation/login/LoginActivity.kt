/*
 * Collects a login and a password, lets the presenter authenticate, and shows the outcome. Every
 * edit pushes the field text into the presenter through text watchers, while the buttons only
 * trigger presenter actions. The presenter drives the screen back through the LoginView methods
 * for the button state, the progress bar, the error messages and navigation. On success the choice
 * screen opens in a new task that clears this one.
 */
package com.dordevia.socodevi.presentation.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.dordevia.socodevi.App
import com.dordevia.socodevi.BuildConfig
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.choice.ChoiceActivity
import com.dordevia.socodevi.utils.NetworkChecks
import unnamed.PresenterActivity

class LoginActivity : PresenterActivity<LoginView, LoginPresenter>(), LoginView {

  private lateinit var tiLoginInput: TextInputEditText
  private lateinit var tiPasswordInput: TextInputEditText
  private lateinit var btLogin: Button
  private lateinit var btForgotPassword: Button
  private lateinit var tvVersion: TextView
  private lateinit var loginProgress: ProgressBar
  private lateinit var ivErrorIcon: ImageView
  private lateinit var loginError: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    App.mainComponent.inject(this)

    super.onCreate(savedInstanceState)

    // Runs before the layout is set so an already signed-in user can be sent on early; the rest of
    // onCreate still runs afterwards.
    this.presenter.redirectIfLoggedIn()
    this.setContentView(R.layout.activity_login)

    tiLoginInput = findViewById(R.id.tiLoginInput)
    tiPasswordInput = findViewById(R.id.tiPasswordInput)
    btLogin = findViewById(R.id.btLogin)
    btForgotPassword = findViewById(R.id.btForgotPassword)
    tvVersion = findViewById(R.id.tvVersion)
    loginProgress = findViewById(R.id.loginProgress)
    ivErrorIcon = findViewById(R.id.ivErrorIcon)
    loginError = findViewById(R.id.loginError)

    // Each edit replaces the presenter's login with the whole current text, so the presenter holds
    // the field's value and not a delta.
    tiLoginInput.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) { this@LoginActivity.presenter.login = editable.toString() }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })

    // The password goes through a setter rather than a property like the login, but is refreshed
    // on every edit in the same way.
    tiPasswordInput.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) = this@LoginActivity.presenter.setPassword(editable.toString())

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })

    btLogin.setOnClickListener {
      presenter.authenticate()
    }

    btForgotPassword.setOnClickListener {
      presenter.openPasswordReset()
    }

    // The label is the version name, with " - " and the flavor name added for any flavor other
    // than prod, so prod builds show the bare version.
    val version = StringBuilder().apply {
      append(BuildConfig.VERSION_NAME)
      if (BuildConfig.FLAVOR != "prod") {
        append(" - ${BuildConfig.FLAVOR}")
      }
    }
    tvVersion.text = version.toString()
  }

  override fun setLoginButtonEnabled(enabled: Boolean) = btLogin.setEnabled(enabled)

  override fun showLoading(loading: Boolean) {
    // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
    loginProgress.visibility = if (loading) View.VISIBLE else View.GONE
  }

  override fun openMainActivity(animate: Boolean) {
    val choiceIntent = ChoiceActivity.createIntent(this)
    // NEW_TASK together with CLEAR_TASK empties the task, so Back from the choice screen cannot
    // return to login.
    choiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    choiceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

    // Without animate, both the intent flag and the zero transition below suppress the
    // animation.
    if (!animate) {
      // Disable animation
      choiceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    }
    startActivity(choiceIntent)

    if (!animate) {
      // Disable animation
      overridePendingTransition(0, 0)
    }
  }

  override fun openPasswordReset() {
    // Hands a fixed web page to whichever app handles ACTION_VIEW; this screen stays open beneath
    // it.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user/login/password_reset/")))
  }

  override fun showInvalidCredentialsError() {
    // Each error sets both the icon and the text, because all errors share one icon view and one
    // text view that an earlier error may have filled.
    ivErrorIcon.visibility = View.VISIBLE
    ivErrorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_account_key))
    loginError.visibility = View.VISIBLE
    loginError.text = getString(R.string.login_error_invalid_credentials)
  }

  override fun showNoPermissionError() {
    ivErrorIcon.visibility = View.VISIBLE
    ivErrorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_account_alert))
    loginError.visibility = View.VISIBLE
    loginError.text = getString(R.string.login_error_invalid_permissions)
  }

  override fun showGenericError() {
    ivErrorIcon.visibility = View.VISIBLE
    // The message is the same either way; only the icon tells an offline device apart from another
    // failure.
    val icon = if (NetworkChecks.isNetworkConnected(this)) R.drawable.ic_help_circle else R.drawable.ic_wifi_strength_off
    ivErrorIcon.setImageDrawable(ContextCompat.getDrawable(this, icon))
    loginError.visibility = View.VISIBLE
    loginError.text = getString(R.string.all_error_network_generic)
  }

  companion object Launcher {
    /**
     * Plain explicit intent with no extras; callers add any flags they need.
     */
    fun createIntent(context: Context): Intent {
      return Intent(context, LoginActivity::class.java)
    }
  }
}

/*
 * Shows the splash layout and, when the inherited flow calls onProceed, opens the login screen as
 * the root of a fresh task.
 */
package com.dordevia.socodevi.presentation.splash

import android.content.Intent
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.login.LoginActivity
import unnamed.UpdateActivity

class SplashActivity : UpdateActivity() {

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun onProceed() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from login cannot return here.
        startActivity(
            LoginActivity
                .createIntent(this)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_NO_ANIMATION
                )
        )
        // no animation
        overridePendingTransition(0, 0)
    }
}

/*
 * Hosts the register list for one project. It reads the project id and label from its launching
 * intent, which createIntent builds, and puts a RegisterFragment carrying both values into
 * mainContent. As the fragment's OnRegisterListener, it opens RegisterFormActivity when a register
 * is tapped. The keys "PROJECT_ID" and "PROJECT_LABEL" must match across createIntent, this
 * activity and the fragment's arguments.
 */
package com.dordevia.socodevi.presentation.registers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import com.dordevia.socodevi.presentation.registerform.RegisterFormActivity
import unnamed.AppLogger

class RegisterActivity : AppCompatActivity(), RegisterFragment.OnRegisterListener {

    override fun onRegisterSelected(register: RegisterModelDb) {
        // getLong returns a non-null Long, defaulting to 0, so the fallback runs only when the
        // intent has no extras at all; a missing key yields project 0.
        val projectId = intent.extras?.getLong("PROJECT_ID") ?: run {
            AppLogger.error("Missing project Id")
            return
        }
        // This local intent shadows the activity's own intent property, so the extras above must
        // be read first.
        val intent = RegisterFormActivity.createIntent(this, projectId, register.id)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registers)

        // Without extras the activity closes before any fragment is added, so no empty list is
        // left on screen.
        val intentExtras = intent.extras ?: run {
            AppLogger.error("Not able to read extras. Not able to display registers")
            finish()
            return
        }
        // A missing key yields 0 and a missing label yields an empty string, so the fragment is
        // still created.
        val projectId = intentExtras.getLong("PROJECT_ID")
        val projectLabel = intentExtras.getString("PROJECT_LABEL", "")

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        // This runs on every onCreate, including recreation, so a fresh fragment replaces any
        // restored one.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.mainContent, RegisterFragment.newInstance(projectId, projectLabel))
            commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.registers_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    companion object {

        /**
         * Builds the only launch intent whose extras onCreate and onRegisterSelected read.
         */
        fun createIntent(context: Context, projectId: Long, projectLabel: String): Intent {
            return Intent(context, RegisterActivity::class.java).apply {
                putExtra("PROJECT_ID", projectId)
                putExtra("PROJECT_LABEL", projectLabel)
            }
        }
    }
}

/*
 * Shows how many action registers wait to be sent and lets the user send them, acting as the
 * SyncView that RegisterSyncPresenter drives. onCreate binds the views, wires the sync button to
 * the presenter, and asks the presenter to load the queue. The presenter then calls back the
 * setters here to swap the loading, empty, error and success panels, update the count and enable
 * the button. createIntent builds the intent that opens this screen.
 */
package com.dordevia.socodevi.presentation.registersync

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.utils.NetworkChecks
import unnamed.AppLogger
import unnamed.PresenterActivity

class RegisterSyncActivity : PresenterActivity<SyncView, RegisterSyncPresenter>(), SyncView,
    ComponentCallbacks2 {

    /**
     * Every view is lateinit and bound in onCreate after setContentView, so calling any SyncView
     * setter before that throws UninitializedPropertyAccessException.
     */
    private lateinit var btnSync: Button
    private lateinit var tvCount: TextView
    private lateinit var llSync: LinearLayout
    private lateinit var pbSync: ProgressBar
    private lateinit var llSuccessSync: LinearLayout
    private lateinit var llEmptySync: LinearLayout
    private lateinit var llErrorSync: LinearLayout

    /**
     * Swaps the sync panel and the progress bar so exactly one of them is shown.
     */
    override fun setLoading(loading: Boolean) {
        when (loading) {
            true -> {
                llSync.visibility = View.GONE
                pbSync.visibility = View.VISIBLE
            }
            else -> {
                llSync.visibility = View.VISIBLE
                pbSync.visibility = View.GONE
            }
        }
    }

    override fun setEmptyVisible(visible: Boolean) {
        when (visible) {
            true -> llEmptySync.visibility = View.VISIBLE
            else -> llEmptySync.visibility = View.GONE
        }
    }

    override fun setErrorVisible(visible: Boolean) {
        when (visible) {
            true -> llErrorSync.visibility = View.VISIBLE
            else -> llErrorSync.visibility = View.GONE
        }
    }

    override fun setCount(count: Int) {
        // Formats with the default locale, so the digits follow the device's locale.
        tvCount.text = String.format("%d", count)
    }

    override fun setSyncButtonEnabled(enabled: Boolean) {
        btnSync.isEnabled = enabled
    }

    override fun setSuccessVisible(visible: Boolean) {
        when (visible) {
            true -> llSuccessSync.visibility = View.VISIBLE
            else -> llSuccessSync.visibility = View.GONE
        }
    }

    override fun showMessage(@StringRes messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, RegisterSyncActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        App.mainComponent.inject(this)
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.sync_info_title)
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null and fail on assignment to the non-null fields.
        setContentView(R.layout.activity_registersync)

        /*-------------- Bind android views --------------*/
        btnSync = findViewById(R.id.btnSync)
        tvCount = findViewById(R.id.tvCount)
        llSync = findViewById(R.id.llSync)
        pbSync = findViewById(R.id.pbSync)
        llErrorSync = findViewById(R.id.llErrorSync)
        llEmptySync = findViewById(R.id.llEmptySync)
        llSuccessSync = findViewById(R.id.llSuccessSync)

        btnSync.setOnClickListener {
            // Connectivity is read at each click and passed in, and the presenter decides what to
            // do when offline.
            presenter.startSync(NetworkChecks.isNetworkConnected(applicationContext))
        }

        // The presenter keeps the button disabled until this load succeeds with a non-empty queue.
        presenter.loadPendingActions()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home and only closes this
            // screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The three TRIM_MEMORY_RUNNING levels, raised while the app is in the foreground, also
        // show a long toast, and any other level only logs.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE
        ) {
            AppLogger.warn("Critical low memory detected. Closing form...")
            showMessage(R.string.impactcoopform_error_low_memory)
        } else {
            AppLogger.warn("Low memory detected")
        }
    }

}

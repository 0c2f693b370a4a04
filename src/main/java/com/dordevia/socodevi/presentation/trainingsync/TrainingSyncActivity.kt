package com.dordevia.socodevi.presentation.trainingsync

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

import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.utils.NetworkChecks

import unnamed.AppLogger
import unnamed.PresenterActivity

class TrainingSyncActivity :
    PresenterActivity<SyncView, TrainingSyncPresenter>(), SyncView, ComponentCallbacks2 {

    /**
     * These views are assigned in onCreate. Reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var syncButton: Button
    private lateinit var countText: TextView
    private lateinit var syncLayout: LinearLayout
    private lateinit var syncProgress: ProgressBar
    private lateinit var errorLayout: LinearLayout
    private lateinit var emptyLayout: LinearLayout
    private lateinit var successLayout: LinearLayout

    /**
     * Called when the activity is first created.
     * This is where you should do all of your normal static set up:
     * create views, bind data to lists, and so on.
     *
     * @param savedInstanceState  If the activity is being re-initialized after previously being shut
     * down then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     * <b>Note: Otherwise it is null.</b>
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that the injected members, including the
        // presenter, are set before the base activity's creation runs.
        App.mainComponent.inject(this)

        // Always call the superclass
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.sync_info_title)
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_trainingsync)

        // Get references to the buttons, text view, and layouts
        syncButton = findViewById(R.id.btnSync)
        countText = findViewById(R.id.tvCount)
        syncLayout = findViewById(R.id.llSync)
        syncProgress = findViewById(R.id.pbSync)
        errorLayout = findViewById(R.id.llErrorSync)
        emptyLayout = findViewById(R.id.llEmptySync)
        successLayout = findViewById(R.id.llSuccessSync)

        // Set the button click listener for the sync button
        syncButton.setOnClickListener {
            // Check if the device has an active network connection before starting the sync
            // Call the syncActions method in the presenter
            presenter.syncActions(
                    NetworkChecks.isNetworkConnected(applicationContext)
            )
        }

        // Load the training actions to be synced
        presenter.loadActions()
    }

    /**
     * Exactly one of the sync choices and the progress bar is visible at a time.
     */
    override fun showLoading(show: Boolean) {
        if (show) {
            // Show sync progress bar and hide sync choices
            syncLayout.visibility = View.GONE
            syncProgress.visibility = View.VISIBLE
        } else {
            // Hide sync progress bar and show sync choices
            syncLayout.visibility = View.VISIBLE
            syncProgress.visibility = View.GONE
        }
    }

    override fun showEmptyState(show: Boolean) {
        emptyLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showErrorState(show: Boolean) {
        errorLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showCount(count: Int) {
        // The count is formatted to a String first, because setting the text to an Int would treat
        // it as a string resource id.
        countText.text = String.format("%d", count)
    }

    override fun setSyncButtonEnabled(enabled: Boolean) {
        syncButton.isEnabled = enabled
    }

    override fun showSuccessState(show: Boolean) {
        successLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showToast(messageStringId: Int) {
        // The Int is taken as a string resource id, not as text.
        Toast.makeText(this, messageStringId, Toast.LENGTH_LONG)
            .show()
    }

    // Handle item selection in the options menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            // This is the Up arrow enabled in onCreate. Finishing returns to the previous screen,
            // and returning true marks the event as handled.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the running levels, where the app is still in the foreground, show a toast to the
        // user. Every other level is only logged.
        if (level == TRIM_MEMORY_RUNNING_MODERATE ||
                level == TRIM_MEMORY_RUNNING_LOW ||
                level == TRIM_MEMORY_RUNNING_CRITICAL) {
            AppLogger.notice("Critical low memory detected. Closing form...")

            // Show not enough memory message
            showToast(R.string.impactcoopform_error_low_memory)
        } else {
            AppLogger.notice("Low memory detected")
        }
    }

    companion object {

        /**
         * No extras are needed. The activity loads its own data in onCreate.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, TrainingSyncActivity::class.java)
        }
    }
}

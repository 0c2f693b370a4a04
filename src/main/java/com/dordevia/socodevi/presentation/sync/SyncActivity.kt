/*
 * Screen listing locally stored forms that still need uploading, grouped under organization
 * headers. The activity only builds views and forwards taps: a row tap goes to presenter.openForm,
 * and a sync tap goes to presenter.onSyncRequested with the current connectivity. The presenter
 * calls back through the SyncView methods. It calls showForms once with the first list,
 * updateForms after each upload succeeds, showProgress and showErrorText to toggle views,
 * openForms to leave for the form screen, and showNoInternetError.
 */
package com.dordevia.socodevi.presentation.sync

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.presentation.forms.FormsActivity
import com.dordevia.socodevi.utils.NetworkChecks
import unnamed.AppLogger
import unnamed.FormToSyncViewHolder
import unnamed.PresenterActivity
import unnamed.SyncAdapter
import java.util.Locale

class SyncActivity : PresenterActivity<SyncView, SyncPresenter>(), SyncView, FormToSyncViewHolder.Listener {

    /**
     * Assigned only in showForms, so updateForms must not run before the first list is shown.
     */
    private lateinit var adapter: SyncAdapter
    private lateinit var syncProgress: ProgressBar
    private lateinit var syncErrorText: TextView
    private lateinit var syncRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected fields are already set when the base
        // class's onCreate runs.
        App.mainComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync)

        title = getString(R.string.sync_info_title)

        syncProgress = findViewById(R.id.syncProgress)
        syncErrorText = findViewById(R.id.syncErrorText)
        syncRecyclerView = findViewById(R.id.syncRecyclerView)

        // Must follow the findViewById calls, because the presenter calls showProgress right away
        // and the lateinit progress bar has to be assigned by then.
        presenter.init(Locale.getDefault(), NetworkChecks.isNetworkConnected(this))

        // enable back button functionality
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow arrives as android.R.id.home and simply closes this screen.
        return if (item.itemId == android.R.id.home) {
            // Close activity when back button is clicked
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Builds the intent that opens this screen; it needs no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SyncActivity::class.java)
        }
    }

    override fun onFormClick(viewModel: FormToSyncViewModel) {
        presenter.openForm(viewModel)
    }

    override fun onSyncClick(viewModel: FormToSyncViewModel) {
        // Connectivity is read at tap time, so the presenter decides from the current network
        // state rather than the state at launch.
        presenter.onSyncRequested(viewModel, NetworkChecks.isNetworkConnected(this))
    }

    override fun showForms(formsToSync: List<SyncItem>) {
        // Uses the custom divider shape when it resolves and keeps the default vertical divider
        // when it does not.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)

        val shpDrawable = ContextCompat.getDrawable(baseContext, R.drawable.shp_custom_divider)
        if (shpDrawable == null) {
            AppLogger.i("not able to get drawable")
        } else {
            dividerItemDecoration.setDrawable(shpDrawable)
        }
        syncRecyclerView.addItemDecoration(dividerItemDecoration)
        // The adapter gets this activity as its listener, so row taps come back through
        // onFormClick and onSyncClick.
        adapter = SyncAdapter(formsToSync, this)
        syncRecyclerView.adapter = adapter
        syncRecyclerView.setHasFixedSize(true)
        with(syncRecyclerView) { layoutManager = LinearLayoutManager(context) }
    }

    override fun updateForms(formsToSync: List<SyncItem>) {
        // The presenter rebuilds the whole list after each upload, so the adapter is refreshed
        // wholesale rather than row by row.
        adapter.setItems(formsToSync)
        adapter.notifyDataSetChanged()
    }

    override fun showProgress(visible: Boolean) {
        syncProgress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showErrorText(visible: Boolean) {
        syncErrorText.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun openForms(organizationId: String, organizationLabel: String, date: String, type: Int) {
        // The date arrives already converted to database format by the presenter. The sync screen
        // then finishes, so Back from the form screen skips it.
        startActivity(FormsActivity.createIntentWithDate(this, organizationId, organizationLabel, date, type))
        finish()
    }

    override fun showNoInternetError() {
        Toast.makeText(this, getString(R.string.sync_error_no_internet_connection),
            Toast.LENGTH_LONG).show()
    }
}

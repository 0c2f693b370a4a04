/*
 * Shows how many items are stored locally and lets the user sync them or export them to a zip
 * file, with a presenter deciding what the screen shows. A sync click passes the current network
 * state to the presenter. An export click first checks the storage permission, asking for it if
 * needed, and then calls the presenter's confirmExport. The view's confirmExport opens a dialog,
 * and its OK button starts the system create-document picker. The uri the user picks comes back in
 * onActivityResult and goes to presenter.exportData. The presenter drives the set* methods, which
 * switch the progress bar, the empty, error and success layouts, and the button states.
 */
package com.dordevia.socodevi.presentation.datacollectionsync

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dordevia.socodevi.App
import com.dordevia.socodevi.R
import com.dordevia.socodevi.utils.NetworkChecks
import unnamed.AppLogger
import unnamed.PresenterActivity
import java.sql.Timestamp

class DataCollectionSyncActivity : PresenterActivity<DataCollectionSyncView, DataCollectionSyncPresenter>(), DataCollectionSyncView, ComponentCallbacks2 {

    companion object {
        /**
         * The intent carries no extras, and this screen reads none.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DataCollectionSyncActivity::class.java)
        }
    }

    private lateinit var syncButton: Button
    private lateinit var exportButton: Button
    private lateinit var countText: TextView

    private lateinit var syncLayout: LinearLayout
    private lateinit var syncProgress: ProgressBar
    private lateinit var emptySyncLayout: LinearLayout
    private lateinit var errorSyncLayout: LinearLayout
    private lateinit var successSyncLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {

        // Injection runs before super.onCreate, so injected fields are set before the base class's
        // onCreate runs.
        App.mainComponent.inject(this)

        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = getString(R.string.sync_info_title)

        // The layout must be set before the findViewById calls below; reading a lateinit view
        // field before it is assigned throws UninitializedPropertyAccessException.
        setContentView(R.layout.activity_datacollectionsync)

        // Buttons
        syncButton = findViewById(R.id.btnSync)
        exportButton = findViewById(R.id.btnExport)

        // Text views
        countText = findViewById(R.id.tvCount)

        // Layouts
        syncLayout = findViewById(R.id.llSync)
        syncProgress = findViewById(R.id.pbSync)
        emptySyncLayout = findViewById(R.id.llEmptySync)
        errorSyncLayout = findViewById(R.id.llErrorSync)
        successSyncLayout = findViewById(R.id.llSuccessSync)

        // Listeners
        // Sync data
        syncButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Connectivity is read at click time rather than cached, so the presenter always
                // gets the state at the moment sync is requested.
                presenter.sendActions(NetworkChecks.isNetworkConnected(applicationContext))
            }
        })
        // Export database
        exportButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With the permission already granted, export goes straight to the presenter;
                // otherwise it is requested with code 6541, and onRequestPermissionsResult resumes
                // the export on that same code.
                if (ContextCompat.checkSelfPermission(this@DataCollectionSyncActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    presenter.confirmExport()
                } else {
                    ActivityCompat.requestPermissions(this@DataCollectionSyncActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 6541)
                }

            }
        })

        // Called only after every view field is bound, so any view method it triggers can safely
        // touch the widgets.
        presenter.loadActions()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Only request code 6541 is handled; any other code falls through and does nothing.
        when (requestCode) {
            6541 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.confirmExport()
                } else {
                    // showMessage takes a string resource id and shows it as a long toast.
                    showMessage(R.string.syncform_error_permission_required)
                }
                return
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun showCount(count: Int) {
        // The count is formatted as a plain decimal integer, for example 42 becomes "42".
        countText.text = String.format("%d", count)
    }

    override fun confirmExport() {
        AlertDialog.Builder(this)
                .setTitle(R.string.syncform_info_export_data)
                .setMessage(R.string.syncform_warning_export_message)
                .setPositiveButton(android.R.string.ok) { di, _i ->
                    di.dismiss()

                    // ACTION_CREATE_DOCUMENT lets the user choose where the zip is written; the
                    // app receives only a document uri, with no file path.
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "application/zip"
                        // The suggested name uses the current time in whole seconds, for example
                        // 1234567890 ms gives socodevi_backup_1234567.zip; the user can still edit
                        // it in the picker.
                        putExtra(Intent.EXTRA_TITLE, "socodevi_backup_" + Timestamp(System.currentTimeMillis()).time / 1000 + ".zip")
                    }

                    // Request code 1564 is the one onActivityResult checks before handing the uri
                    // to the presenter.
                    ActivityCompat.startActivityForResult(this, intent, 1564, null)
                }
                .setNegativeButton(android.R.string.cancel, DismissListener)
                .create().show()
    }

    override fun showMessage(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
    }

    override fun setSuccessVisible(visible: Boolean) {
        successSyncLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setErrorVisible(visible: Boolean) {
        errorSyncLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setProgressVisible(visible: Boolean) {
        // The sync controls and the progress bar are never shown together: showing one always
        // hides the other.
        if (visible) {
            syncLayout.visibility = View.GONE
            syncProgress.visibility = View.VISIBLE
        } else {
            syncLayout.visibility = View.VISIBLE
            syncProgress.visibility = View.GONE
        }
    }

    override fun setExportEnabled(enabled: Boolean) {
        exportButton.isEnabled = enabled
    }

    override fun setEmptyVisible(visible: Boolean) {
        emptySyncLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSyncEnabled(enabled: Boolean) {
        syncButton.isEnabled = enabled
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)

        // A cancelled picker, or a result without a document uri, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1564) {
                // presenter.exportData is called only on RESULT_OK with code 1564 and a non-null
                // uri.
                resultData?.data?.let { presenter.exportData(it) }
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // The three TRIM_MEMORY_RUNNING levels, which arrive while the app is in the foreground,
        // also warn the user with a toast; every other level is only logged.
        when (level) {
            TRIM_MEMORY_RUNNING_CRITICAL, TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_RUNNING_MODERATE -> {
                AppLogger.warn("Critical low memory detected. Closing form...")
                showMessage(R.string.impactcoopform_error_low_memory)
            }
            else -> AppLogger.warn("Low memory detected")
        }
    }
}
